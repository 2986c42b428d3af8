/*
 * Handles the end of a future linked to a preview object. Either outcome resets that object's
 * field e to null. A failure also unregisters every callback still in the pending list from the
 * camera and then empties the list.
 */
package app.camera.preview;

import cameracore.CameraDetails;

import cameraimpl.Callback;
import cameraimpl.CaptureCallbackHost;

import futures.ResultCallback;

import java.util.List;

public final class CaptureFailureCallback implements ResultCallback {
    public final androidx.camera.view.a_2 previewView;
    public final List<Callback> pendingCaptures;
    public final CameraDetails camera;

    public CaptureFailureCallback(androidx.camera.view.a_2 previewView,
                                  List<Callback> pendingCaptures,
                                  CameraDetails camera) {
        this.previewView = previewView;
        this.pendingCaptures = pendingCaptures;
        this.camera = camera;
    }

    @Override
    public final void onSuccess(Object unused) {
        previewView.e = null;
    }

    @Override
    public final void onFailure(Throwable t) {
        previewView.e = null;
        // The camera is cast to CaptureCallbackHost only inside this branch, so a camera lacking
        // that type throws only when requests are pending.
        if (!pendingCaptures.isEmpty()) {
            for (Callback request : pendingCaptures) {
                ((CaptureCallbackHost) camera).removeCaptureCallback(request);
            }
            pendingCaptures.clear();
        }
    }
}
