/*
 * Singleton ObjectEncoder that writes an ImageMetadata value into an EncoderContext as seven
 * fields, from durationMs to rotationDegrees. Each field is named after the ImageMetadata field it
 * reads.
 */
package app.logging;

import java.io.IOException;

import app.encoding.EncoderContext;
import app.encoding.ObjectEncoder;

public final class ImageMetadataEncoder implements ObjectEncoder {
    public static final ImageMetadataEncoder INSTANCE = new ImageMetadataEncoder();

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ImageMetadata value = (ImageMetadata) obj;
        EncoderContext context = (EncoderContext) obj2;
        // An IOException from any add stops encoding and leaves the later fields unwritten.
        context.add("durationMs", value.durationMs);
        context.add("imageSource", value.imageSource);
        context.add("imageFormat", value.imageFormat);
        context.add("imageByteSize", value.imageByteSize);
        context.add("imageWidth", value.imageWidth);
        context.add("imageHeight", value.imageHeight);
        context.add("rotationDegrees", value.rotationDegrees);
    }
}
