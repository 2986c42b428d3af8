/*
 * Closes the given camera device through one static call.
 */
package camera.compat;

import android.hardware.camera2.CameraDevice;

public final class CameraDeviceHelper {
	public static void closeDevice(CameraDevice cameraDevice) {
		cameraDevice.close();
	}
}
