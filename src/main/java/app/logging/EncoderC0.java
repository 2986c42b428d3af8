/*
 * Single shared TypeEncoder for RecordC0 values; encode casts its first argument to RecordC0 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderC0 implements TypeEncoder {
    public static final EncoderC0 INSTANCE = new EncoderC0();

    @Override
    public final void encode(Object o, Object o2) {
        RecordC0 value = (RecordC0) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
