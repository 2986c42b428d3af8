/*
 * Singleton ObjectEncoder for TokenInfo values; encode casts its untyped arguments to TokenInfo
 * and EncoderContext, so other types throw ClassCastException.
 */
package app.logging;

import app.encoding.EncoderContext;
import app.encoding.ObjectEncoder;

public final class TokenEncoder implements ObjectEncoder {
    public static final TokenEncoder INSTANCE = new TokenEncoder();

    @Override
    public final void encode(Object obj, Object obj2) {
        TokenInfo value = (TokenInfo) obj;
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
