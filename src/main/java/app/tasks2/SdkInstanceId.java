/*
 * Supplies a random identifier that is kept in private shared preferences and created on first
 * request. A static descriptor registers the class with the component system, declaring
 * dependencies on InstanceIdComponent and Context and naming its factory.
 */
package app.tasks2;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import java.util.UUID;

import app.components.ComponentDescriptor;
import app.components.Dependency;
import app.factories.ComponentFactories;

public final class SdkInstanceId {
    @RecentlyNonNull
    public static final ComponentDescriptor<?> component;
    public final Context context;

    static {
        ComponentDescriptor.Builder builder = ComponentDescriptor.builder(SdkInstanceId.class);
        builder.add(new Dependency(InstanceIdComponent.class, 1, 0));
        builder.add(new Dependency(Context.class, 1, 0));
        builder.factory = ComponentFactories.SDK_INSTANCE_ID;
        component = builder.build();
    }

    @RecentlyNonNull
    public synchronized final String getOrCreateInstanceId() {
        String storedId = this.context.getSharedPreferences("com.google.mlkit.internal", Context.MODE_PRIVATE).getString("ml_sdk_instance_id", null);
        if (storedId != null) {
            return storedId;
        }
        String uuid = UUID.randomUUID().toString();
        this.context.getSharedPreferences("com.google.mlkit.internal", Context.MODE_PRIVATE).edit().putString("ml_sdk_instance_id", uuid).apply();
        return uuid;
    }

    public SdkInstanceId(Context context) {
        this.context = context;
    }
}
