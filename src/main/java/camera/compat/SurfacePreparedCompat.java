/*
 * Calls onSurfacePrepared directly on a session state callback for the given session and surface.
 */
package camera.compat;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

public final class SurfacePreparedCompat {
	public static void notifySurfacePrepared(CameraCaptureSession.StateCallback stateCallback, CameraCaptureSession cameraCaptureSession, Surface surface) {
		stateCallback.onSurfacePrepared(cameraCaptureSession, surface);
	}
}
