/*
 * Maps each wake lock to a tag string; weak keys let locks that are no longer referenced drop out.
 */
package app.work.internal

import android.os.PowerManager
import java.util.WeakHashMap

public object WakeLockTags {
    @JvmField
    public val wakeLockTags: WeakHashMap<PowerManager.WakeLock, String> = WeakHashMap<
            PowerManager.WakeLock, String
            >()
}
