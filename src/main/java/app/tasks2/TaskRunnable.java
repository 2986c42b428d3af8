package app.tasks2;

import java.util.Objects;
import java.util.concurrent.Callable;

import app.common.MlKitException;
import app.concurrent.Completer;
import app.tasks.CancellationToken;
import app.tasks.CompletionSink;

/**
 * Runs one task and reports the result, unless the token was cancelled. Cancellation always wins
 * over success or failure.
 */
public final class TaskRunnable implements Runnable {
    public final PasswordManagerAutoFillActivity passwordManagerAutoFillActivity;
    public final CancellationToken cancellationToken;
    public final Completer completer;
    public final Callable callable;
    public final CompletionSink completionSink;

    public TaskRunnable(PasswordManagerAutoFillActivity passwordManagerAutoFillActivity, CancellationToken cancellationToken, Completer completer, Callable callable, CompletionSink completionSink) {
        this.passwordManagerAutoFillActivity = passwordManagerAutoFillActivity;
        this.cancellationToken = cancellationToken;
        this.completer = completer;
        this.callable = callable;
        this.completionSink = completionSink;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PasswordManagerAutoFillActivity passwordManagerAutoFillActivity = this.passwordManagerAutoFillActivity;
        CancellationToken cancellationToken = this.cancellationToken;
        Completer completer = this.completer;
        Callable callable = this.callable;
        CompletionSink completionSink = this.completionSink;
        // A null activity throws before the completer or sink is told anything.
        Objects.requireNonNull(passwordManagerAutoFillActivity);
        if (cancellationToken.isCancelled()) {
            completer.cancel();
            return;
        }
        try {
            Object call;
            try {
                // Initialize lazily on first use
                if (!passwordManagerAutoFillActivity.initialized.get()) {
                    passwordManagerAutoFillActivity.initialize();
                    // Set only after initialize() returns, so a failed initialization is retried
                    // on the next run.
                    passwordManagerAutoFillActivity.initialized.set(true);
                }
                // Initialization may be slow, so cancellation is checked again before the work
                // starts.
                if (cancellationToken.isCancelled()) {
                    completer.cancel();
                    return;
                }
                call = callable.call();
            } catch (RuntimeException e) {
                // Runtime failures are wrapped. Checked exceptions from call() reach the outer
                // catch unwrapped.
                throw new MlKitException("Internal error has occurred when executing ML Kit tasks", e);
            }
            // A result that arrives after cancellation is discarded.
            if (cancellationToken.isCancelled()) {
                completer.cancel();
            } else {
                completionSink.onSuccess(call);
            }
        } catch (Exception e) {
            if (cancellationToken.isCancelled()) {
                completer.cancel();
            } else {
                completionSink.onFailure(e);
            }
        }
    }
}
