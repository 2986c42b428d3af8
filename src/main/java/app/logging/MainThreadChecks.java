/*
 * Holds static helpers that look up polymorphic serializers and deserializers by base class,
 * launch a coroutine, and run a block in another context. It also checks for the main thread and
 * provides a null-tolerant equality test. As a PayloadTransformer, the single instance passes
 * payloads through as byte arrays. The class also holds the RecyclerView attribute array and two
 * named Marker instances. withContextImpl works with a started coroutine only through the DECISION
 * field of DispatchingCoroutine.
 */
package app.logging;

import android.os.Looper;

import basics.NoValue;
import checks.Checks;
import codecs.CompositeInput;
import codecs.OutputEncoder;
import contexts.Context;
import contexts.EmptyContext;
import contexts.Interceptor;
import contexts.Resumable;
import coroutines.BaseCoroutine;
import coroutines.CancellableStarts;
import coroutines.CompletedWithError;
import coroutines.ContextBuilders;
import coroutines.DispatchingCoroutine;
import coroutines.EagerCoroutine;
import coroutines.IncompleteState;
import coroutines.JobHandle;
import coroutines.LazyCoroutine;
import coroutines.Scope;
import coroutines.StateBox;
import coroutines.UndispatchedRun;
import functions.TwoArgFunction;
import jobs.JobChecks;
import jvmreflection.ClassRefs;
import jvmreflection.JavaClassRef;
import markers.Marker;
import nullness.Guards;
import polymorphism.PolymorphicBase;
import reflection.ClassRef;
import scopes.ScopedCoroutine;
import scopes.ThreadContexts;
import strategies.Deserializer;
import strategies.Serializer;
import suspension.SuspendMarker;
import transport.PayloadTransformer;

import com.elrilio.android.R;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class MainThreadChecks implements PayloadTransformer {
    public static final MainThreadChecks INSTANCE = new MainThreadChecks();
    /**
     * If this array is passed to obtainStyledAttributes, the results are indexed by position in
     * it, so reordering entries shifts every index.
     */
    public static final int[] RecyclerView = {android.R.attr.orientation, android.R.attr.clipToPadding,
            android.R.attr.descendantFocusability, R.attr.fastScrollEnabled, R.attr.fastScrollHorizontalThumbDrawable,
            R.attr.fastScrollHorizontalTrackDrawable, R.attr.fastScrollVerticalThumbDrawable,
            R.attr.fastScrollVerticalTrackDrawable, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount,
            R.attr.stackFromEnd};
    public static final Marker NULL_MARKER = new Marker("NULL", 3);
    public static final Marker UNINITIALIZED_MARKER = new Marker("UNINITIALIZED", 3);

    /**
     * Asks the decoder's module for a deserializer registered under the base class and the given
     * class name. A missing entry never returns null to the caller; it ends in an exception raised
     * by the lines below.
     */
    public static final Deserializer findPolymorphicDeserializer(PolymorphicBase serializer, CompositeInput decoder, String className) {
        Guards.checkNotNullParameter(serializer, "<this>");
        Guards.checkNotNullParameter(decoder, "decoder");
        Deserializer deserializer = decoder.getModule().findDeserializer(serializer.getBaseClass(), className);
        if (deserializer == null) {
            Checks.throwSubtypeNotRegistered(className, serializer.getBaseClass());
            throw null;
        }
        return deserializer;
    }

    /**
     * Same lookup for serialization, keyed by the runtime value instead of a name. When nothing
     * matches, the error names the value's simple class name, or the ClassRef's string form when
     * it has no simple name.
     */
    public static final Serializer findPolymorphicSerializer(PolymorphicBase serializer, OutputEncoder encoder, Object value) {
        Guards.checkNotNullParameter(serializer, "<this>");
        Guards.checkNotNullParameter(encoder, "encoder");
        Guards.checkNotNullParameter(value, "value");
        Serializer found = encoder.getModule().findSerializer(serializer.getBaseClass(), value);
        if (found == null) {
            ClassRef valueClass = ClassRefs.forClass(value.getClass());
            ClassRef baseClass = serializer.getBaseClass();
            Guards.checkNotNullParameter(baseClass, "baseClass");
            String simpleName = ((JavaClassRef) valueClass).getSimpleName();
            Checks.throwSubtypeNotRegistered(simpleName == null ? String.valueOf(valueClass) : simpleName, baseClass);
            throw null;
        }
        return found;
    }

    /**
     * defaults is a bitmask of omitted arguments: bit 1 replaces context with EmptyContext and bit
     * 2 selects start mode 1. Example: defaults 3 gives EmptyContext and start 1. That makes the
     * lazy test false, so an EagerCoroutine is created, started with block, and returned as the
     * handle.
     */
    public static JobHandle launchCoroutine(Scope scope, Context context, TwoArgFunction block, int defaults) {
        if ((defaults & 1) != 0) {
            context = EmptyContext.INSTANCE;
        }
        int lazy = 0;
        int start;
        if ((defaults & 2) != 0) {
            start = 1;
        } else {
            start = 0;
        }
        // The scope's context is merged with the given one before the coroutine object is created,
        // so the coroutine receives the merged context.
        Context newContext = ContextBuilders.newCoroutineContext(scope, context);
        if (start == 0) {
            throw null;
        }
        BaseCoroutine<NoValue> coroutine;
        if ((start == 2 ? 1 : lazy) != 0) {
            coroutine = new LazyCoroutine(newContext, block);
        } else {
            coroutine = new EagerCoroutine(newContext, true);
        }
        coroutine.start(start, coroutine, block);
        return coroutine;
    }

    /**
     * Runs block in the caller's context merged with context, taking one of three paths. An
     * unchanged context starts the block in place. A different interceptor starts it through
     * dispatch and may return COROUTINE_SUSPENDED. The same interceptor with other changes runs it
     * undispatched, with thread-context values swapped in for the call. Any Throwable is rethrown
     * unchanged through sneakyThrow.
     */
    public static final Object withContextImpl(Context context, TwoArgFunction block, Resumable continuation) {
        try {
            Context callerContext = continuation.getContext();
            boolean copyable = ContextBuilders.hasCopyableElements(context);
            int suspended = 0;
            Context newContext;
            // Copyable elements need foldCopies; without them the given context is simply added to
            // the caller's with plus.
            if (!copyable) {
                newContext = callerContext.plus(context);
            } else {
                newContext = ContextBuilders.foldCopies(callerContext, context, false);
            }
            // This check runs before any coroutine object is created or the block starts.
            JobChecks.ensureActive(newContext);
            Object result;
            // This is reference equality: the block runs directly in a scoped coroutine only when
            // merging returned the very same context object.
            if (newContext == callerContext) {
                ScopedCoroutine scoped = new ScopedCoroutine<>(newContext, continuation);
                result = UndispatchedStarts.startUndispatchedOrReturn(scoped, scoped, block);
            } else {
                Interceptor.Key key = Interceptor.Key.INSTANCE;
                boolean sameInterceptor = Guards.areEqual(newContext.get(key), callerContext.get(key));
                StateBox box = null;
                if (!sameInterceptor) {
                    DispatchingCoroutine dispatched = new DispatchingCoroutine<>(newContext, continuation);
                    CancellableStarts.startCancellable(block, dispatched, dispatched);
                    // 0 = undecided, 1 = suspended, 2 = already resumed
                    AtomicIntegerFieldUpdater decision = DispatchingCoroutine.DECISION;
                    // Settles a race with the coroutine's own completion. If the decision is still
                    // 0, a successful CAS to 1 marks this call as suspended. If it is already 2,
                    // the block finished first and its state is read below. A failed CAS means the
                    // other side changed the value, so it is read again.
                    while (true) {
                        int current = decision.get(dispatched);
                        if (current != 0) {
                            if (current != 2) {
                                throw new IllegalStateException("Already suspended".toString());
                            }
                            break;
                        }
                        if (DispatchingCoroutine.DECISION.compareAndSet(dispatched, 0, 1)) {
                            suspended = 1;
                            break;
                        }
                    }
                    if (suspended != 0) {
                        // The caller receives the suspension marker instead of a result.
                        return SuspendMarker.COROUTINE_SUSPENDED;
                    }
                    result = dispatched.getState();
                    // A StateBox holding a non-null IncompleteState is unwrapped to that inner
                    // state. A CompletedWithError state rethrows its cause instead of being
                    // returned.
                    if (result instanceof StateBox) {
                        box = (StateBox) result;
                    }
                    if (box != null) {
                        IncompleteState state = box.state;
                        if (state != null) {
                            result = state;
                        }
                    }
                    if (result instanceof CompletedWithError) {
                        throw ((CompletedWithError) result).cause;
                    }
                    return result;
                }
                // Same interceptor: the value returned by ThreadContexts.update is kept so that
                // restore runs in finally, even when the block throws.
                UndispatchedRun undispatched = new UndispatchedRun<>(newContext, continuation);
                Context threadContext = undispatched.threadContext;
                Object oldValue = ThreadContexts.update(threadContext, null);
                try {
                    result = UndispatchedStarts.startUndispatchedOrReturn(undispatched, undispatched, block);
                } finally {
                    ThreadContexts.restore(threadContext, oldValue);
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Passes the result of isMainThread and the failure message to Checks.checkState.
     */
    public static void checkMainThread() {
        Checks.checkState(isMainThread(), "Not in application's main thread");
    }

    public static boolean equalsSafe(Object object, Object object2) {
        // The same reference, including two nulls, counts as equal. Otherwise a non-null first
        // argument decides through its own equals. Example: (null, null) gives true, and (null,
        // "a") gives false.
        return object == object2 || object != null && object.equals(object2);
    }

    public static boolean isAndroidAvailable() {
        boolean available = false;
        try {
            // Loads the class without initializing it, through the bootstrap loader because the
            // loader argument is null. Any Exception, such as ClassNotFoundException, leaves the
            // result false, but an Error is not caught.
            Class.forName("android.app.Application", false, null);
            available = true;
        } catch (Exception unused) {}
        return available;
    }

    public static boolean isMainThread() {
        // Compares thread identity with the main Looper's thread, so it can be called from any
        // thread, including one without a Looper of its own.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    // payloads arrive already serialized
    @Override
    public Object apply(Object object) {
        // The cast throws ClassCastException for anything other than a byte array, and the same
        // object is returned, not a copy.
        return (byte[]) object;
    }

    /**
     * Rethrows any Throwable, checked ones included, without wrapping. T is inferred as an
     * unchecked type at the call site, so no throws clause is needed, and the erased cast does
     * nothing at run time. The RuntimeException return type lets callers write throw
     * sneakyThrow(thrown).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
