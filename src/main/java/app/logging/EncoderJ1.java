/*
 * Single shared TypeEncoder for RecordJ1 values; encode casts its first argument to RecordJ1 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderJ1 implements TypeEncoder {
    public static final EncoderJ1 INSTANCE = new EncoderJ1();

    @Override
    public final void encode(Object o, Object o2) {
        RecordJ1 value = (RecordJ1) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
