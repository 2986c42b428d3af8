/*
 * Completes a pending torch request once a capture result shows that its request's flash mode
 * matches the torch state the owner wants, then clears the owner's completer so it fires only
 * once.
 */
package camera;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

public final class FlashReadyListener implements CaptureCallbacks.CaptureListener {
    public final FlashState owner;

    @Override
    public final boolean onCaptureCompleted(final TotalCaptureResult totalCaptureResult) {
        final ResultCompleter completer;
        if ((completer = this.owner.torchCompleter) != null) {
            final Integer flashMode = totalCaptureResult.getRequest().get(CaptureRequest.FLASH_MODE);
            // A missing FLASH_MODE value counts as torch off.
            final boolean torchOn = flashMode != null && flashMode == CaptureRequest.FLASH_MODE_TORCH;
            if (torchOn == this.owner.targetTorchEnabled) {
                final FlashState owner = this.owner;
                completer.complete(null);
                owner.torchCompleter = null;
            }
        }
        // Returns false for every result.
        return false;
    }

    public FlashReadyListener(final FlashState owner) {
        this.owner = owner;
    }
}
