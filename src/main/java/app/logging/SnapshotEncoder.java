/*
 * Singleton ObjectEncoder for SnapshotInfo values; encode casts its untyped arguments to
 * SnapshotInfo and EncoderContext, so other types throw ClassCastException.
 */
package app.logging;

import app.encoding.EncoderContext;
import app.encoding.ObjectEncoder;

public final class SnapshotEncoder implements ObjectEncoder {
    public static final SnapshotEncoder INSTANCE = new SnapshotEncoder();

    @Override
    public final void encode(Object obj, Object obj2) {
        SnapshotInfo value = (SnapshotInfo) obj;
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
