/*
 * Camera manager for API 28 and later that passes executors straight to the platform and reports a
 * known "Do Not Disturb" failure as a checked exception. Runtime failures that isDoNotDisturbError
 * matches become a CameraAccessExceptionWrapper with reason 10001; other runtime failures
 * propagate unchanged. It passes a null holder to the base class, so it overrides the availability
 * methods to avoid the base versions, which cast that holder.
 */
package camera.compat;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import java.util.concurrent.Executor;

public class CameraManagerApi28 extends CameraManagerBase {
	public CameraManagerApi28(Context context) {
		super(context, null);
	}

	@Override // camera.compat.CameraManagerWrapper.CameraManagerImpl
	public CameraCharacteristics getCameraCharacteristics(String cameraId) throws CameraAccessExceptionWrapper {
		// The wrapper thrown inside is a checked Exception, so the outer RuntimeException catch
		// never sees it.
		try {
			try {
				return this.manager.getCameraCharacteristics(cameraId);
			} catch (CameraAccessException e) {
				throw new CameraAccessExceptionWrapper(e);
			}
		} catch (RuntimeException e2) {
			if (isDoNotDisturbError(e2)) {
				throw new CameraAccessExceptionWrapper(e2);
			}
			throw e2;
		}
	}

	@Override // camera.compat.CameraManagerWrapper.CameraManagerImpl
	public void openCamera(String cameraId, Executor executor, CameraDevice.StateCallback stateCallback) throws CameraAccessExceptionWrapper {
		try {
			this.manager.openCamera(cameraId, executor, stateCallback);
		} catch (CameraAccessException e) {
			throw new CameraAccessExceptionWrapper(e);
		} catch (IllegalArgumentException | SecurityException e3) {
			throw e3;
		} catch (RuntimeException e2) {
			if (isDoNotDisturbError(e2)) {
				throw new CameraAccessExceptionWrapper(e2);
			}
			throw e2;
		}
	}

	/**
	 * Matches only on SDK 28, only when the class is exactly RuntimeException and not a subclass,
	 * and only when the top stack frame's method is "_enableShutterSound".
	 */
	public final boolean isDoNotDisturbError(Throwable th) {
		StackTraceElement[] stackTrace;
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.P && th.getClass().equals(RuntimeException.class) && (stackTrace = th.getStackTrace()) != null && stackTrace.length > 0 && "_enableShutterSound".equals(stackTrace[0].getMethodName());
	}

	/**
	 * Registers with the executor directly, so listenerMap is never read here.
	 */
	@Override // camera.compat.CameraManagerBase, camera.compat.CameraManagerWrapper.CameraManagerImpl
	public final void registerAvailabilityCallback(Executor executor, CameraManager.AvailabilityCallback availabilityCallback) {
		this.manager.registerAvailabilityCallback(executor, availabilityCallback);
	}

	@Override // camera.compat.CameraManagerBase, camera.compat.CameraManagerWrapper.CameraManagerImpl
	public final void unregisterAvailabilityCallback(CameraManager.AvailabilityCallback availabilityCallback) {
		this.manager.unregisterAvailabilityCallback(availabilityCallback);
	}
}
