/*
 * Singleton ObjectEncoder for ViewInfo values; encode casts its untyped arguments to ViewInfo and
 * EncoderContext, so other types throw ClassCastException.
 */
package app.logging;

import app.encoding.EncoderContext;
import app.encoding.ObjectEncoder;

public final class ViewEncoder implements ObjectEncoder {
    public static final ViewEncoder INSTANCE = new ViewEncoder();

    @Override
    public final void encode(Object obj, Object obj2) {
        ViewInfo value = (ViewInfo) obj;
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
