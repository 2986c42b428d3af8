/*
 * Camera manager for API 29 and later: it keeps the API 28 executor-based availability methods but
 * drops the "Do Not Disturb" check. Only CameraAccessException is wrapped, and all runtime
 * exceptions propagate unchanged.
 */
package camera.compat;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;

import java.util.concurrent.Executor;

public final class CameraManagerApi29 extends CameraManagerApi28 {
	public CameraManagerApi29(Context context) {
		super(context);
	}

	/**
	 * Skips the RuntimeException check done by the parent class.
	 */
	@Override // camera.compat.CameraManagerApi28, camera.compat.CameraManagerWrapper.CameraManagerImpl
	public final CameraCharacteristics getCameraCharacteristics(String cameraId) throws CameraAccessExceptionWrapper {
		try {
			return this.manager.getCameraCharacteristics(cameraId);
		} catch (CameraAccessException e) {
			throw CameraAccessExceptionWrapper.wrap(e);
		}
	}

	@Override // camera.compat.CameraManagerApi28, camera.compat.CameraManagerWrapper.CameraManagerImpl
	public final void openCamera(String cameraId, Executor executor, CameraDevice.StateCallback stateCallback) throws CameraAccessExceptionWrapper {
		try {
			this.manager.openCamera(cameraId, executor, stateCallback);
		} catch (CameraAccessException e) {
			throw CameraAccessExceptionWrapper.wrap(e);
		}
	}
}
