/*
 * Single shared TypeEncoder for RecordJ0 values; encode casts its first argument to RecordJ0 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderJ0 implements TypeEncoder {
    public static final EncoderJ0 INSTANCE = new EncoderJ0();

    @Override
    public final void encode(Object o, Object o2) {
        RecordJ0 value = (RecordJ0) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
