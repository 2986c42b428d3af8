/*
 * Single shared TypeEncoder for RecordH2 values; encode casts its first argument to RecordH2 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderH2 implements TypeEncoder {
    public static final EncoderH2 INSTANCE = new EncoderH2();

    @Override
    public final void encode(Object o, Object o2) {
        RecordH2 value = (RecordH2) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
