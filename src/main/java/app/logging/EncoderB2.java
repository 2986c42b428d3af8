/*
 * Single shared TypeEncoder for RecordB2 values; encode casts its first argument to RecordB2 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderB2 implements TypeEncoder {
    public static final EncoderB2 INSTANCE = new EncoderB2();

    @Override
    public final void encode(Object o, Object o2) {
        RecordB2 value = (RecordB2) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
