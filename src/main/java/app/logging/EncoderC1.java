/*
 * Shared TypeEncoder for KeyH3 values; encode casts its first argument to KeyH3 and its second to
 * EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderC1 implements TypeEncoder {
    public static final EncoderC1 INSTANCE = new EncoderC1();

    @Override
    public final void encode(Object o, Object o2) {
        KeyH3 value = (KeyH3) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
