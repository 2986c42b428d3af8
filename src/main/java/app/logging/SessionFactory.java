/*
 * Builds a ClientInfo on each createSession call from a String handle id and three other parts.
 * These are the application context and SdkInstanceId of the SdkContext from getInstance, plus a
 * PinModule the factory creates once and shares across every session it makes.
 */
package app.logging;

import android.content.Context;

import app.pin.PinModule;
import app.tasks2.InstanceCache;
import app.tasks2.SdkContext;
import app.tasks2.SdkInstanceId;

public final class SessionFactory extends InstanceCache {

    public final PinModule repository = new PinModule(SdkContext.getInstance().getApplicationContext());

    @Override
    public final Object createSession(Object obj) {
        String handleId = (String) obj;
        SdkContext scope = SdkContext.getInstance();

        PinModule repo = this.repository;
        Context context = scope.getApplicationContext();
        SdkInstanceId sdkId = scope.get(SdkInstanceId.class);
        return new ClientInfo(context, sdkId, repo, handleId);
    }
}
