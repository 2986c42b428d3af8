/*
 * Base camera manager that gets the system CameraManager and adapts executor-based calls to the
 * handler-based platform methods. Register, unregister and openCamera all cast listenerMap to a
 * CallbackHandlerHolder, whose handler receives platform callbacks and whose map ties each caller
 * callback to one AvailabilityCallbackWrapper. Unregistering marks that wrapper closed, so no
 * further events are forwarded.
 */
package camera.compat;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;

public class CameraManagerBase implements CameraManagerWrapper.CameraManagerImpl {
	/**
	 * Must be a CallbackHandlerHolder for the callback methods here; subclasses that pass null
	 * override those methods.
	 */
	public final Object listenerMap;
	public final CameraManager manager;

	public static final class CallbackHandlerHolder {
		public final Handler handler;
		/**
		 * Maps each caller AvailabilityCallback to its wrapper; all access is synchronized on the
		 * map itself.
		 */
		public final HashMap callbacks = new HashMap();

		public CallbackHandlerHolder(Handler handler) {
			this.handler = handler;
		}
	}

	public CameraManagerBase(Context context, Object listenerMap) {
		CameraManager cameraManager;
		cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		this.manager = cameraManager;
		this.listenerMap = listenerMap;
	}

	/**
	 * Reuses the existing wrapper for a callback, so repeated registration hands the platform the
	 * same object that unregister will later look up. The executor given first stays in use even
	 * if a later call passes a different one.
	 */
	@Override // camera.compat.CameraManagerWrapper.CameraManagerImpl
	public void registerAvailabilityCallback(Executor executor, CameraManager.AvailabilityCallback availabilityCallback) {
		CameraManagerWrapper.AvailabilityCallbackWrapper availabilityCallbackWrapper;
		CallbackHandlerHolder callbackHandlerHolder = (CallbackHandlerHolder) this.listenerMap;
		synchronized (callbackHandlerHolder.callbacks) {
			availabilityCallbackWrapper = (CameraManagerWrapper.AvailabilityCallbackWrapper) callbackHandlerHolder.callbacks.get(availabilityCallback);
			if (availabilityCallbackWrapper == null) {
				availabilityCallbackWrapper = new CameraManagerWrapper.AvailabilityCallbackWrapper(executor, availabilityCallback);
				callbackHandlerHolder.callbacks.put(availabilityCallback, availabilityCallbackWrapper);
			}
		}
		// The platform registration happens outside the map lock.
		this.manager.registerAvailabilityCallback(availabilityCallbackWrapper, callbackHandlerHolder.handler);
	}

	/**
	 * Removes the wrapper and sets closed under the wrapper's lock before unregistering, so events
	 * arriving in between are dropped. A null or unknown callback finds no wrapper and marks
	 * nothing closed.
	 */
	@Override // camera.compat.CameraManagerWrapper.CameraManagerImpl
	public void unregisterAvailabilityCallback(CameraManager.AvailabilityCallback availabilityCallback) {
		CameraManagerWrapper.AvailabilityCallbackWrapper availabilityCallbackWrapper;
		if (availabilityCallback != null) {
			CallbackHandlerHolder callbackHandlerHolder = (CallbackHandlerHolder) this.listenerMap;
			synchronized (callbackHandlerHolder.callbacks) {
				availabilityCallbackWrapper = (CameraManagerWrapper.AvailabilityCallbackWrapper) callbackHandlerHolder.callbacks.remove(availabilityCallback);
			}
		} else {
			availabilityCallbackWrapper = null;
		}
		if (availabilityCallbackWrapper != null) {
			synchronized (availabilityCallbackWrapper.lock) {
				availabilityCallbackWrapper.closed = true;
			}
		}
		this.manager.unregisterAvailabilityCallback(availabilityCallbackWrapper);
	}

	@Override // camera.compat.CameraManagerWrapper.CameraManagerImpl
	public CameraCharacteristics getCameraCharacteristics(String cameraId) throws CameraAccessExceptionWrapper {
		try {
			return this.manager.getCameraCharacteristics(cameraId);
		} catch (CameraAccessException e) {
			throw CameraAccessExceptionWrapper.wrap(e);
		}
	}

	/**
	 * Both arguments must be non-null; the executor and callback are wrapped for the handler-based
	 * platform open call.
	 */
	@Override // camera.compat.CameraManagerWrapper.CameraManagerImpl
	public void openCamera(String cameraId, Executor executor, CameraDevice.StateCallback stateCallback) throws CameraAccessExceptionWrapper {
		Objects.requireNonNull(executor);
		Objects.requireNonNull(stateCallback);
		CameraDeviceCallbacks.Wrapper wrapper = new CameraDeviceCallbacks.Wrapper(executor, stateCallback);
		CallbackHandlerHolder callbackHandlerHolder = (CallbackHandlerHolder) this.listenerMap;
		try {
			this.manager.openCamera(cameraId, wrapper, callbackHandlerHolder.handler);
		} catch (CameraAccessException e) {
			throw CameraAccessExceptionWrapper.wrap(e);
		}
	}
}
