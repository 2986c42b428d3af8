/*
 * Singleton ObjectEncoder for ReportInfo values; encode casts its untyped arguments to ReportInfo
 * and EncoderContext, so other types throw ClassCastException.
 */
package app.logging;

import app.encoding.EncoderContext;
import app.encoding.ObjectEncoder;

public final class ReportEncoder  implements ObjectEncoder {
    public static final ReportEncoder INSTANCE = new ReportEncoder();

    @Override
    public final void encode(Object obj, Object obj2) {
        ReportInfo value = (ReportInfo) obj;
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
