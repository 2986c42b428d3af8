/*
 * Shared TypeEncoder for KeyH values; encode casts its first argument to KeyH and its second to
 * EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderD0 implements TypeEncoder {
    public static final EncoderD0 INSTANCE = new EncoderD0();

    @Override
    public final void encode(Object o, Object o2) {
        KeyH value = (KeyH) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
