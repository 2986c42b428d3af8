/*
 * Single shared TypeEncoder for RecordG2 values; encode casts its first argument to RecordG2 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderG2 implements TypeEncoder {
    public static final EncoderG2 INSTANCE = new EncoderG2();

    @Override
    public final void encode(Object o, Object o2) {
        RecordG2 value = (RecordG2) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
