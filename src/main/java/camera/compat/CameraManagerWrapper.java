/*
 * Front end over a version-specific CameraManagerImpl, chosen once in create by SDK level. It
 * caches camera characteristics per camera id and defines the wrapper that moves availability
 * events onto a caller's executor. Callers reach the camera through this class, and the impl picks
 * between executor-based and handler-based platform calls.
 */
package camera.compat;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.util.ArrayMap;

import java.util.concurrent.Executor;

public final class CameraManagerWrapper {
	public final CameraManagerImpl impl;
	/**
	 * Caches CameraCharacteristicsWrapper objects keyed by camera id; guarded by synchronizing on
	 * the map.
	 */
	public final ArrayMap callbackMap = new ArrayMap(4);

	public interface CameraManagerImpl {
		CameraCharacteristics getCameraCharacteristics(String cameraId) throws CameraAccessExceptionWrapper;

		void openCamera(String cameraId, Executor executor, CameraDevice.StateCallback stateCallback) throws CameraAccessExceptionWrapper;

		void registerAvailabilityCallback(Executor executor, CameraManager.AvailabilityCallback availabilityCallback);

		void unregisterAvailabilityCallback(CameraManager.AvailabilityCallback availabilityCallback);
	}

	/**
	 * Forwards platform availability events to the delegate through the executor until closed is
	 * set.
	 */
	public static final class AvailabilityCallbackWrapper extends CameraManager.AvailabilityCallback {
		public final CameraManager.AvailabilityCallback delegate;
		public final Executor executor;
		public final Object lock = new Object();
		public boolean closed = false;

		public AvailabilityCallbackWrapper(Executor executor, CameraManager.AvailabilityCallback availabilityCallback) {
			this.executor = executor;
			this.delegate = availabilityCallback;
		}

		@Override // android.hardware.camera2.CameraManager.AvailabilityCallback
		public final void onCameraAccessPrioritiesChanged() {
			// Checking closed and posting under the same lock that unregister uses means nothing
			// is posted after closing.
			synchronized (this.lock) {
				if (!this.closed) {
					this.executor.execute(new app.tasks.DispatchRunnable(this, 3));
				}
			}
		}

		@Override // android.hardware.camera2.CameraManager.AvailabilityCallback
		public final void onCameraAvailable(String cameraId) {
			synchronized (this.lock) {
				if (!this.closed) {
					this.executor.execute(new camera.CameraAvailableRunnable(this, cameraId, 3));
				}
			}
		}

		@Override // android.hardware.camera2.CameraManager.AvailabilityCallback
		public final void onCameraUnavailable(String cameraId) {
			synchronized (this.lock) {
				if (!this.closed) {
					this.executor.execute(new camera.CameraUnavailableRunnable(this, cameraId, 5));
				}
			}
		}
	}

	public CameraManagerWrapper(CameraManagerImpl cameraManagerImpl) {
		this.impl = cameraManagerImpl;
	}

	/**
	 * The first lookup for an id fetches and stores under the map lock, so concurrent callers wait
	 * and share one object. A failed fetch stores nothing, and the next call retries.
	 */
	public final CameraCharacteristicsWrapper getCameraCharacteristicsCached(String cameraId) throws CameraAccessExceptionWrapper {
		CameraCharacteristicsWrapper cameraCharacteristicsWrapper;
		synchronized (this.callbackMap) {
			CameraCharacteristicsWrapper cameraCharacteristicsWrapper2 = (CameraCharacteristicsWrapper) this.callbackMap.get(cameraId);
			if (cameraCharacteristicsWrapper2 == null) {
				try {
					CameraCharacteristics cameraCharacteristics = this.impl.getCameraCharacteristics(cameraId);
					cameraCharacteristicsWrapper2 = new CameraCharacteristicsWrapper(cameraCharacteristics);
					this.callbackMap.put(cameraId, cameraCharacteristicsWrapper2);
				} catch (AssertionError e) {
					throw new CameraAccessExceptionWrapper(e.getMessage(), e);
				}
			}
			cameraCharacteristicsWrapper = cameraCharacteristicsWrapper2;
		}
		return cameraCharacteristicsWrapper;
	}

	/**
	 * SDK 29 and up gets CameraManagerApi29, SDK 28 gets CameraManagerApi28, and anything lower
	 * gets the base class. The handler is used only in that last case.
	 */
	public static CameraManagerWrapper create(Context context, Handler handler) {
		int sdkInt = Build.VERSION.SDK_INT;
		return new CameraManagerWrapper(sdkInt >= Build.VERSION_CODES.Q ? new CameraManagerApi29(context) : sdkInt >= Build.VERSION_CODES.P ? new CameraManagerApi28(context) : new CameraManagerBase(context, new CameraManagerBase.CallbackHandlerHolder(handler)));
	}
}
