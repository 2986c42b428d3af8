/*
 * Runs barcode detection on an ImageFrame through one NativeBarcodeDetector and returns the
 * barcodes in a SparseArray keyed by the hash of each raw value. detect picks its input from what
 * the frame holds: a Bitmap goes over the remote interface wrapped in an ObjectHolder, and image
 * planes send the first plane's buffer to the native detect call. Frame size and rotation come
 * from the frame's info, while id and timestamp are zero. release takes the handle's lock and asks
 * the remote side to release when one is present and available.
 */
package vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;
import android.os.RemoteException;
import android.util.SparseArray;

import androidx.annotation.RecentlyNonNull;

import detection.DetectorBase;
import detection.ImageFrame;
import engine.FrameParams;
import engine.NativeBarcodeDetector;
import engine.RemoteBarcodeDetector;
import engine.RemoteHandle;
import wrapper.ObjectHolder;

import java.nio.ByteBuffer;
import java.util.Objects;

public final class BarcodeDetector extends DetectorBase<Barcode> {
    /**
     * Used by every detection path and by release; detect assigns it to a RemoteHandle, which
     * supplies the lock, the availability check and the remote interface.
     */
    public final NativeBarcodeDetector nativeDetector;

    public BarcodeDetector(NativeBarcodeDetector nativeDetector) {
        super();
        this.nativeDetector = nativeDetector;
    }

    @Override
    @RecentlyNonNull
    public final SparseArray<Barcode> detect(@RecentlyNonNull ImageFrame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        // Width, height and rotation come from the frame info; id and timestamp are fixed at zero
        // on every call.
        FrameParams params = new FrameParams();
        ImageFrame.FrameInfo info = frame.info;
        params.width = info.width;
        params.height = info.height;
        params.rotation = info.rotation;
        params.id = 0;
        Objects.requireNonNull(info);
        params.timestamp = 0L;
        Bitmap bitmap = frame.bitmap;
        Barcode[] barcodes;
        // An unavailable handle or a RemoteException yields an empty array, while a null result
        // from the remote call is turned into an IllegalArgumentException.
        if (bitmap != null) {
            RemoteHandle handle = this.nativeDetector;
            Objects.requireNonNull(bitmap, "null reference");
            if (!handle.isAvailable()) {
                barcodes = new Barcode[0];
            } else {
                try {
                    ObjectHolder wrappedBitmap = new ObjectHolder<>(bitmap);
                    RemoteBarcodeDetector remote = (RemoteBarcodeDetector) handle.getRemote();
                    Objects.requireNonNull(remote, "null reference");
                    barcodes = remote.detectInBitmap(wrappedBitmap, params);
                } catch (RemoteException e) {
                    barcodes = new Barcode[0];
                }
            }
            if (barcodes == null) {
                throw new IllegalArgumentException("Internal barcode detector error; check logcat output.");
            }
        } else if (frame.getPlanes() != null) {
            // Only plane 0 is read, and its row stride takes the place of info.width in the
            // FrameParams built here.
            Image.Plane[] planes = frame.getPlanes();
            Objects.requireNonNull(planes, "null reference");
            ByteBuffer buffer = planes[0].getBuffer();
            Image.Plane[] stridePlanes = frame.getPlanes();
            Objects.requireNonNull(stridePlanes, "null reference");
            int rowStride = stridePlanes[0].getRowStride();
            int height = params.height;
            int id = params.id;
            long timestamp = params.timestamp;
            int rotation = params.rotation;
            FrameParams planeParams = new FrameParams(rowStride, height, id, timestamp, rotation);
            NativeBarcodeDetector detector = this.nativeDetector;
            Objects.requireNonNull(buffer, "null reference");
            barcodes = detector.detect(buffer, planeParams);
        } else {
            Bitmap frameBitmap = frame.bitmap;
            ByteBuffer buffer;
            if (frameBitmap != null) {
                int width = frameBitmap.getWidth();
                int height = frame.bitmap.getHeight();
                int pixelCount = width * height;
                int[] pixels = new int[pixelCount];
                frame.bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                // convert ARGB pixels to 8-bit luminance
                byte[] luminance = new byte[pixelCount];
                for (int index = 0; index < pixelCount; index++) {
                    float red = Color.red(pixels[index]) * 0.299F;
                    float redGreen = Color.green(pixels[index]) * 0.587F + red;
                    luminance[index] = (byte) (int) (Color.blue(pixels[index]) * 0.114F + redGreen);
                }
                buffer = ByteBuffer.wrap(luminance);
            } else {
                buffer = frame.data;
            }
            NativeBarcodeDetector detector = this.nativeDetector;
            // A frame with no bitmap, no planes and no data stops here with a
            // NullPointerException.
            Objects.requireNonNull(buffer, "null reference");
            barcodes = detector.detect(buffer, params);
        }
        // SparseArray.append replaces the value for a key already present, so two barcodes whose
        // rawValue is "ABC" leave one entry and the result can hold fewer than count entries.
        int count = barcodes.length;
        SparseArray<Barcode> results = new SparseArray<>(count);
        for (int index = 0; index < barcodes.length; index++) {
            Barcode barcode = barcodes[index];
            results.append(barcode.rawValue.hashCode(), barcode);
        }
        return results;
    }

    @Override
    public final void release() {
        synchronized (lock) {}
        RemoteHandle handle = nativeDetector;
        // The remote is released only when it exists and is available, and only while handle.lock
        // is held.
        synchronized (handle.lock) {
            if (handle.remote != null) {
                try {
                    if (handle.isAvailable()) {
                        RemoteBarcodeDetector remote = (RemoteBarcodeDetector) handle.getRemote();
                        Objects.requireNonNull(remote, "null reference");
                        remote.release();
                    }
                } catch (RemoteException e) {
                    // a failed release is ignored
                }
            }
        }
    }
}
