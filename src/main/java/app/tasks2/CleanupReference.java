/*
 * Phantom reference that ties a tracked object to a reference queue, to the shared set it is
 * listed in, and to a cleanup action fixed to the shared no-op runnable.
 */
package app.tasks2;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

public final class CleanupReference extends PhantomReference<Object> {
    public final Set<CleanupReference> references;
    public final Runnable cleaner = NoOpRunnable.INSTANCE;

    public CleanupReference(Object obj, ReferenceQueue referenceQueue, Set set) {
        super(obj, referenceQueue);
        this.references = set;
    }
}
