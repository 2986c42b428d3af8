/*
 * Single shared TypeEncoder for RecordE0 values; encode casts its first argument to RecordE0 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderE0 implements TypeEncoder {
    public static final EncoderE0 INSTANCE = new EncoderE0();

    @Override
    public final void encode(Object o, Object o2) {
        RecordE0 value = (RecordE0) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
