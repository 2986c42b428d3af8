/*
 * Single shared TypeEncoder for RecordG0 values; encode casts its first argument to RecordG0 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderG0 implements TypeEncoder {
    public static final EncoderG0 INSTANCE = new EncoderG0();

    @Override
    public final void encode(Object o, Object o2) {
        RecordG0 value = (RecordG0) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
