/*
 * Single shared TypeEncoder for RecordI2 values; encode casts its first argument to RecordI2 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderI2 implements TypeEncoder {
    public static final EncoderI2 INSTANCE = new EncoderI2();

    @Override
    public final void encode(Object o, Object o2) {
        RecordI2 value = (RecordI2) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
