/*
 * Singleton ObjectEncoder for FrameInfo values; encode casts its untyped arguments to FrameInfo
 * and EncoderContext, so other types throw ClassCastException.
 */
package app.logging;

import app.encoding.EncoderContext;
import app.encoding.ObjectEncoder;

public final class FrameEncoder implements ObjectEncoder {
    public static final FrameEncoder INSTANCE = new FrameEncoder();

    @Override
    public final void encode(Object obj, Object obj2) {
        FrameInfo value = (FrameInfo) obj;
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
