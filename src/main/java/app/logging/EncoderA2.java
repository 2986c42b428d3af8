/*
 * Shared TypeEncoder for KeyI4 values; encode casts its first argument to KeyI4 and its second to
 * EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderA2 implements TypeEncoder {
    public static final EncoderA2 INSTANCE = new EncoderA2();

    @Override
    public final void encode(Object o, Object o2) {
        KeyI4 value = (KeyI4) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
