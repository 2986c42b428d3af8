/*
 * Runs a callable against a model resource while honouring a cancellation token, and reports the
 * outcome. The resource is initialized before the callable runs unless its flag is already set.
 * The callable's result, or any exception, then goes to the completion sink. The token is checked
 * before initializing, before the call, after it and on failure. A set token always routes to
 * completer.cancel instead of the sink.
 */
package app.tasks2;

import java.util.Objects;
import java.util.concurrent.Callable;

import app.common.MlKitException;
import app.concurrent.Completer;
import app.tasks.CancellationToken;
import app.tasks.CompletionSink;

public final class TaskRunnable implements Runnable {
    public final ModelResource modelResource;
    public final CancellationToken cancellationToken;
    public final Completer completer;
    public final Callable callable;
    public final CompletionSink completionSink;

    public TaskRunnable(ModelResource modelResource, CancellationToken cancellationToken, Completer completer, Callable callable, CompletionSink completionSink) {
        this.modelResource = modelResource;
        this.cancellationToken = cancellationToken;
        this.completer = completer;
        this.callable = callable;
        this.completionSink = completionSink;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ModelResource modelResource = this.modelResource;
        CancellationToken cancellationToken = this.cancellationToken;
        Completer completer = this.completer;
        Callable callable = this.callable;
        CompletionSink completionSink = this.completionSink;
        // A null resource throws before the completer or sink is told anything.
        Objects.requireNonNull(modelResource);
        // Checked first, so a task cancelled before it starts never touches the resource.
        if (cancellationToken.isCancelled()) {
            completer.cancel();
            return;
        }
        try {
            Object call;
            try {
                // Initialize lazily on first use
                if (!modelResource.initialized.get()) {
                    modelResource.initialize();
                    // Set only after initialize returns, so an initialize that throws leaves the
                    // flag false and the next run retries it.
                    modelResource.initialized.set(true);
                }
                // Checked again because initialization may take long enough for the token to be
                // cancelled.
                if (cancellationToken.isCancelled()) {
                    completer.cancel();
                    return;
                }
                call = callable.call();
            } catch (RuntimeException e) {
                // The wrapper is caught by the outer handler, so the sink receives it with the
                // original as its cause. Checked exceptions from call reach the sink unwrapped.
                throw new MlKitException("Internal error has occurred when executing ML Kit tasks", e);
            }
            // A result finished after cancellation is discarded rather than delivered.
            if (cancellationToken.isCancelled()) {
                completer.cancel();
            } else {
                completionSink.onSuccess(call);
            }
        } catch (Exception e) {
            // Cancellation also takes precedence over failure.
            if (cancellationToken.isCancelled()) {
                completer.cancel();
            } else {
                completionSink.onFailure(e);
            }
        }
    }
}
