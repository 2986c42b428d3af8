/*
 * Singleton ObjectEncoder for BlobInfo values; encode casts its untyped arguments to BlobInfo and
 * EncoderContext, so other types throw ClassCastException.
 */
package app.logging;

import app.encoding.EncoderContext;
import app.encoding.ObjectEncoder;

public final class BlobEncoder implements ObjectEncoder {
    public static final BlobEncoder INSTANCE = new BlobEncoder();

    @Override
    public final void encode(Object obj, Object obj2) {
        BlobInfo value = (BlobInfo) obj;
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
