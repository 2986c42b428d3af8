/*
 * Single shared TypeEncoder for RecordF1 values; encode casts its first argument to RecordF1 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderF1 implements TypeEncoder {
    public static final EncoderF1 INSTANCE = new EncoderF1();

    @Override
    public final void encode(Object o, Object o2) {
        RecordF1 value = (RecordF1) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
