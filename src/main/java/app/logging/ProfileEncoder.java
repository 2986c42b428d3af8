/*
 * Singleton ObjectEncoder for ProfileInfo values; encode casts its untyped arguments to
 * ProfileInfo and EncoderContext, so other types throw ClassCastException.
 */
package app.logging;

import app.encoding.EncoderContext;
import app.encoding.ObjectEncoder;

public final class ProfileEncoder implements ObjectEncoder {
    public static final ProfileEncoder INSTANCE = new ProfileEncoder();

    @Override
    public final void encode(Object input, Object encoderContext) {
        ProfileInfo value = (ProfileInfo) input;
        EncoderContext context = (EncoderContext) encoderContext;
        throw null;
    }
}
