/*
 * Single shared TypeEncoder for RecordI0 values; encode casts its first argument to RecordI0 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderI0 implements TypeEncoder {
    public static final EncoderI0 INSTANCE = new EncoderI0();

    @Override
    public final void encode(Object o, Object o2) {
        RecordI0 value = (RecordI0) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
