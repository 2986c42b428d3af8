/*
 * Defers one logging call: the logger, event code and event are captured at construction, and
 * run() hands the code and event to the object that DynamiteClearcutLogger.zza returns for that
 * logger.
 */
package clearcut;

import com.google.android.gms.vision.clearcut.DynamiteClearcutLogger;

import visionlog.ClearcutEvent;

public final class ClearcutLogTask implements Runnable {
    public final DynamiteClearcutLogger logger;
    public final int eventCode;
    public final ClearcutEvent event;

    public ClearcutLogTask(DynamiteClearcutLogger dynamiteClearcutLogger, int eventCode, ClearcutEvent clearcutEvent) {
        this.logger = dynamiteClearcutLogger;
        this.eventCode = eventCode;
        this.event = clearcutEvent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DynamiteClearcutLogger.zza(this.logger).zza(this.eventCode, this.event);
    }
}
