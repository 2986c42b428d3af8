/*
 * Singleton ObjectEncoder for PasswordInfo values; encode casts its untyped arguments to
 * PasswordInfo and EncoderContext, so other types throw ClassCastException.
 */
package app.logging;

import app.encoding.EncoderContext;
import app.encoding.ObjectEncoder;

public final class PasswordEncoder implements ObjectEncoder {

    public static final PasswordEncoder INSTANCE = new PasswordEncoder();

    @Override
    public final void encode(Object obj, Object obj2) {
        PasswordInfo value = (PasswordInfo) obj;
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
