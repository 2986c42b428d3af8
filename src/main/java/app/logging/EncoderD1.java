/*
 * Single shared TypeEncoder for HolderI3 values; encode casts its first argument to HolderI3 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderD1 implements TypeEncoder {
    public static final EncoderD1 INSTANCE = new EncoderD1();

    @Override
    public final void encode(Object o, Object o2) {
        HolderI3 value = (HolderI3) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
