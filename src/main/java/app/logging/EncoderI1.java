/*
 * Single shared TypeEncoder for HolderF5 values; encode casts its first argument to HolderF5 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderI1 implements TypeEncoder {
    public static final EncoderI1 INSTANCE = new EncoderI1();

    @Override
    public final void encode(Object o, Object o2) {
        HolderF5 value = (HolderF5) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
