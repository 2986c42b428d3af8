/*
 * Single shared TypeEncoder for HolderJ3 values; encode casts its first argument to HolderJ3 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderE1 implements TypeEncoder {
    public static final EncoderE1 INSTANCE = new EncoderE1();

    @Override
    public final void encode(Object o, Object o2) {
        HolderJ3 value = (HolderJ3) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
