/*
 * Single shared TypeEncoder for RecordD2 values; encode casts its first argument to RecordD2 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderD2 implements TypeEncoder {
    public static final EncoderD2 INSTANCE = new EncoderD2();

    @Override
    public final void encode(Object o, Object o2) {
        RecordD2 value = (RecordD2) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
