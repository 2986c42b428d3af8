/*
 * Stateless runnable that does nothing; CleanupReference uses its shared instance as its cleaner.
 */
package app.tasks2;

public final class NoOpRunnable implements Runnable {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    @Override // java.lang.Runnable
    public final void run() {
    }
}
