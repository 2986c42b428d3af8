/*
 * On each stream state change, fills the outer view's r object with the state's three values, the
 * use case resolution and a front-facing flag. It then sets the view's s flag and calls its c and
 * then b.
 */
package app.camera.preview;

import android.util.Size;

import androidx.camera.core.q_2;
import androidx.camera.view.PreviewView$a;

import cameraimpl.CameraUnit;

public final class PreviewStreamStateListener implements q_2.e_2 {
    public final PreviewView$a source;
    public final CameraUnit cameraInfo;
    public final q_2 useCase;

    public PreviewStreamStateListener(PreviewView$a source,
                                      CameraUnit cameraInfo,
                                      q_2 useCase) {
        this.source = source;
        this.cameraInfo = cameraInfo;
        this.useCase = useCase;
    }

    @Override
    public final void b(q_2.d_2 streamState) {
        Integer lensFacing = cameraInfo.getInfo().getLensFacing();
        // An unknown lens facing (null) is treated the same as value 0.
        boolean isFrontCamera = lensFacing == null || lensFacing.intValue() == 0;
        androidx.camera.view.b_2 transformation = source.this$0.r;
        Size resolution = useCase.b;
        transformation.b = streamState.a();
        transformation.c = streamState.b();
        transformation.d = streamState.c();
        transformation.a = resolution;
        transformation.e = isFrontCamera;
        // A third value of -1 forces s to true; any other value makes s true only when q is a d_2.
        if (streamState.c() != -1) {
            source.this$0.s = source.this$0.q instanceof androidx.camera.view.d_2;
        } else {
            source.this$0.s = true;
        }
        source.this$0.c();
        source.this$0.b();
    }
}
