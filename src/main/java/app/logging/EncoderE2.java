/*
 * Single shared TypeEncoder for RecordE2 values; encode casts its first argument to RecordE2 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderE2 implements TypeEncoder {
    public static final EncoderE2 INSTANCE = new EncoderE2();

    @Override
    public final void encode(Object o, Object o2) {
        RecordE2 value = (RecordE2) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
