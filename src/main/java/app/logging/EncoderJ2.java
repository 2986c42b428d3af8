/*
 * Single shared TypeEncoder for RecordJ2 values; encode casts its first argument to RecordJ2 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderJ2 implements TypeEncoder {
    public static final EncoderJ2 INSTANCE = new EncoderJ2();

    @Override
    public final void encode(Object o, Object o2) {
        RecordJ2 value = (RecordJ2) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
