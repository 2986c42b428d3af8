/*
 * Shared TypeEncoder for KeyF values; encode casts its first argument to KeyF and its second to
 * EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderB0 implements TypeEncoder {
    public static final EncoderB0 INSTANCE = new EncoderB0();

    @Override
    public final void encode(Object o, Object o2) {
        KeyF value = (KeyF) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
