/*
 * Calls onCameraAccessPrioritiesChanged directly on the given availability callback.
 */
package camera.compat;

import android.hardware.camera2.CameraManager;

public final class CameraAvailabilityCompat {
	public static void notifyAccessPrioritiesChanged(CameraManager.AvailabilityCallback availabilityCallback) {
		availabilityCallback.onCameraAccessPrioritiesChanged();
	}
}
