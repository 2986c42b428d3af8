/*
 * Static helpers that build an OutputConfiguration from a size and a class, and call
 * onCaptureQueueEmpty directly on a session state callback.
 */
package camera.compat;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;

public final class CameraSessionCompat {
	public static <T> OutputConfiguration createOutputConfiguration(Size size, Class<T> cls) {
		return new OutputConfiguration(size, cls);
	}

	public static void notifyQueueEmpty(CameraCaptureSession.StateCallback stateCallback, CameraCaptureSession cameraCaptureSession) {
		stateCallback.onCaptureQueueEmpty(cameraCaptureSession);
	}
}
