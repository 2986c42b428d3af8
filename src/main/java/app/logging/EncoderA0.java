/*
 * Shared TypeEncoder for EmptyG values; encode casts its first argument to EmptyG and its second
 * to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderA0 implements TypeEncoder {
    public static final EncoderA0 INSTANCE = new EncoderA0();

    @Override
    public final void encode(Object o, Object o2) {
        EmptyG value = (EmptyG) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
