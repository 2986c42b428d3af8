/*
 * Ignores its input and chains to the ListenableResult returned by calling g() on the d field of
 * the wrapped preview object.
 */
package app.camera.preview;

import futures.AsyncTransform;

import listenable.ListenableResult;

public final class PreviewRefreshFunction implements AsyncTransform {
    public final androidx.camera.view.a_2 previewView;

    public PreviewRefreshFunction(androidx.camera.view.a_2 previewView) {
        this.previewView = previewView;
    }

    @Override
    public final ListenableResult apply(Object unused) {
        return previewView.d.g();
    }
}
