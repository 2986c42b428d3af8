/*
 * Single shared TypeEncoder for RecordF2 values; encode casts its first argument to RecordF2 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderF2 implements TypeEncoder {
    public static final EncoderF2 INSTANCE = new EncoderF2();

    @Override
    public final void encode(Object o, Object o2) {
        RecordF2 value = (RecordF2) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
