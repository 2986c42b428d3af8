/*
 * Acts as a one-shot capture callback: the first completed capture sets the held completer to null
 * and unregisters this callback from the camera, which must implement CaptureCallbackHost.
 */
package app.camera.preview;

import cameracore.CameraDetails;

import cameraimpl.Callback;
import cameraimpl.CaptureCallbackHost;
import cameraimpl.CaptureResult;

import futureadapter.FutureAdapter;

public final class PendingCaptureRequest extends Callback {
    public final FutureAdapter.Completer completer;
    public final CameraDetails camera;

    public PendingCaptureRequest(FutureAdapter.Completer completer, CameraDetails camera) {
        this.completer = completer;
        this.camera = camera;
    }

    @Override
    public final void onCaptureCompleted(CaptureResult cameraCaptureResult) {
        completer.set(null);
        ((CaptureCallbackHost) camera).removeCaptureCallback(this);
    }
}
