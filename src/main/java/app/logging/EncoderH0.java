/*
 * Single shared TypeEncoder for RecordH0 values; encode casts its first argument to RecordH0 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderH0 implements TypeEncoder {
    public static final EncoderH0 INSTANCE = new EncoderH0();

    @Override
    public final void encode(Object o, Object o2) {
        RecordH0 value = (RecordH0) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
