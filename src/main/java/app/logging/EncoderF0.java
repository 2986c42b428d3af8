/*
 * Single shared TypeEncoder for RecordF0 values; encode casts its first argument to RecordF0 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderF0 implements TypeEncoder {
    public static final EncoderF0 INSTANCE = new EncoderF0();

    @Override
    public final void encode(Object o, Object o2) {
        RecordF0 value = (RecordF0) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
