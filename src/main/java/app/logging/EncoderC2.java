/*
 * Single shared TypeEncoder for HolderJ4 values; encode casts its first argument to HolderJ4 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderC2 implements TypeEncoder {
    public static final EncoderC2 INSTANCE = new EncoderC2();

    @Override
    public final void encode(Object o, Object o2) {
        HolderJ4 value = (HolderJ4) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
