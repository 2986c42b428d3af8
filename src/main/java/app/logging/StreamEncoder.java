/*
 * Singleton ObjectEncoder for StreamInfo values; encode casts its untyped arguments to StreamInfo
 * and EncoderContext, so other types throw ClassCastException.
 */
package app.logging;

import app.encoding.EncoderContext;
import app.encoding.ObjectEncoder;

public final class StreamEncoder implements ObjectEncoder {
    public static final StreamEncoder INSTANCE = new StreamEncoder();

    @Override
    public final void encode(Object input, Object encoderContext) {
        StreamInfo value = (StreamInfo) input;
        EncoderContext context = (EncoderContext) encoderContext;
        throw null;
    }
}
