/*
 * Single shared TypeEncoder for RecordG1 values; encode casts its first argument to RecordG1 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderG1 implements TypeEncoder {
    public static final EncoderG1 INSTANCE = new EncoderG1();

    @Override
    public final void encode(Object o, Object o2) {
        RecordG1 value = (RecordG1) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
