/*
 * Singleton ObjectEncoder for SessionInfo values; encode casts its untyped arguments to
 * SessionInfo and EncoderContext, so other types throw ClassCastException.
 */
package app.logging;

import app.encoding.EncoderContext;
import app.encoding.ObjectEncoder;

public final class SessionEncoder implements ObjectEncoder {
    public static final SessionEncoder INSTANCE = new SessionEncoder();

    @Override
    public final void encode(Object obj, Object obj2) {
        SessionInfo value = (SessionInfo) obj;
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
