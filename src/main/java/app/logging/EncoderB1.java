/*
 * Single shared TypeEncoder for HolderG3 values; encode casts its first argument to HolderG3 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderB1 implements TypeEncoder {
    public static final EncoderB1 INSTANCE = new EncoderB1();

    @Override
    public final void encode(Object o, Object o2) {
        HolderG3 value = (HolderG3) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
