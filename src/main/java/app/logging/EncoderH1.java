/*
 * Single shared TypeEncoder for RecordH1 values; encode casts its first argument to RecordH1 and
 * its second to EncodingContext.
 */
package app.logging;

import encoding.EncodingContext;
import encoding.TypeEncoder;

public final class EncoderH1 implements TypeEncoder {
    public static final EncoderH1 INSTANCE = new EncoderH1();

    @Override
    public final void encode(Object o, Object o2) {
        RecordH1 value = (RecordH1) o;
        EncodingContext context = (EncodingContext) o2;
        throw null;
    }
}
