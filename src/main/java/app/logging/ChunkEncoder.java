/*
 * Singleton ObjectEncoder for ImmutableList values; encode casts its untyped arguments to
 * ImmutableList and EncoderContext, so other types throw ClassCastException.
 */
package app.logging;

import app.encoding.EncoderContext;
import app.encoding.ObjectEncoder;

public final class ChunkEncoder implements ObjectEncoder {
    public static final ChunkEncoder INSTANCE = new ChunkEncoder();

    @Override
    public final void encode(Object input, Object encoderContext) {
        ImmutableList value = (ImmutableList) input;
        EncoderContext context = (EncoderContext) encoderContext;
        throw null;
    }
}
