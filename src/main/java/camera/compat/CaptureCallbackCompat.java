/*
 * Calls onCaptureBufferLost directly on a capture callback, passing the session, request, surface
 * and frame number through.
 */
package camera.compat;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

public final class CaptureCallbackCompat {
	public static void notifyBufferLost(CameraCaptureSession.CaptureCallback captureCallback, CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, Surface surface, long frameNumber) {
		captureCallback.onCaptureBufferLost(cameraCaptureSession, captureRequest, surface, frameNumber);
	}
}
