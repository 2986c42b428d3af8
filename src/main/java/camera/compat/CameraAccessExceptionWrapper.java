/*
 * Checked exception that carries a camera access reason code, built either from a platform
 * CameraAccessException or for two fixed cases. The Throwable constructor covers the API 28 "Do
 * Not Disturb" failure with reason 10001. The String constructor covers a failure to create camera
 * characteristics with reason 10002.
 */
package camera.compat;

import android.hardware.camera2.CameraAccessException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class CameraAccessExceptionWrapper extends Exception {
	/**
	 * Either the platform exception's reason or one of the two fixed codes.
	 */
	public final int reason;
	public static final Set<Integer> knownErrorCodes = Collections.unmodifiableSet(new HashSet(Arrays.asList(4, 5, 1, 2, 3)));

	static {
		Collections.unmodifiableSet(new HashSet(Arrays.asList(10001, 10002)));
	}

	public CameraAccessExceptionWrapper(Throwable th) {
		super("Some API 28 devices cannot access the camera when the device is in \"Do Not Disturb\" mode. The camera will not be accessible until \"Do Not Disturb\" mode is disabled.", th);
		this.reason = 10001;
		if (knownErrorCodes.contains(10001)) {
			new CameraAccessException(10001, null, th);
		}
	}

	public CameraAccessExceptionWrapper(String message, Throwable th) {
		// For example, message "boom" gives "CAMERA_CHARACTERISTICS_CREATION_ERROR (10002): boom".
		super(String.format("%s (%d): %s", "CAMERA_CHARACTERISTICS_CREATION_ERROR", 10002, message), th);
		this.reason = 10002;
		if (knownErrorCodes.contains(10002)) {
			new CameraAccessException(10002, message, th);
		}
	}

	/**
	 * Copies the platform exception's message, cause and reason; the platform exception itself
	 * does not become the cause.
	 */
	public static CameraAccessExceptionWrapper wrap(CameraAccessException cameraAccessException) {
		return new CameraAccessExceptionWrapper(cameraAccessException);
	}

	public CameraAccessExceptionWrapper(CameraAccessException cameraAccessException) {
		super(cameraAccessException.getMessage(), cameraAccessException.getCause());
		this.reason = cameraAccessException.getReason();
	}
}
