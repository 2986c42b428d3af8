/*
 * Single shared TypeEncoder for RecordA1 values; encode casts its first argument to RecordA1 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderA1 implements TypeEncoder {
    public static final EncoderA1 INSTANCE = new EncoderA1();

    @Override
    public final void encode(Object o, Object o2) {
        RecordA1 value = (RecordA1) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
