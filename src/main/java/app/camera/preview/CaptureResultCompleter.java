/*
 * Supplies the body of an adapted future. Given its completer, it wraps the completer in a
 * PendingCaptureRequest, records that request in the pending list and registers it on the camera,
 * so the future is set once the camera reports a completed capture.
 */
package app.camera.preview;

import cameracore.CameraDetails;

import cameraimpl.Callback;
import cameraimpl.CaptureCallbackHost;

import executors.ResultLookup;

import futureadapter.FutureAdapter;

import java.util.List;

public final class CaptureResultCompleter implements FutureAdapter.Resolver {
    public final androidx.camera.view.a_2 previewView;
    public final CameraDetails camera;
    public final List<Callback> pendingCaptures;

    public CaptureResultCompleter(
            androidx.camera.view.a_2 previewView,
            CameraDetails camera,
            List<Callback> pendingCaptures
    ) {
        this.previewView = previewView;
        this.camera = camera;
        this.pendingCaptures = pendingCaptures;
    }

    @Override
    public final Object attachCompleter(FutureAdapter.Completer completer) {
        PendingCaptureRequest request = new PendingCaptureRequest(completer, camera);
        // Listing the request lets failure handling such as CaptureFailureCallback find and
        // unregister it if no capture ever completes.
        pendingCaptures.add(request);
        ((CaptureCallbackHost) camera).addCaptureCallback(ResultLookup.executor(), request);
        return "waitForCaptureResult";
    }
}
