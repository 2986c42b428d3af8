/*
 * Gathers unrelated static helpers. The Parcel writers emit tagged fields whose first int keeps
 * the field id in the low 16 bits and the payload size in the high 16 bits. Variable-length
 * payloads put 0xffff there instead and carry their byte length in a second int, so
 * beginObjectHeader and finishObjectHeader must always be called as a pair. Object values that are
 * null write nothing, so that field is absent from the parcel. The other helpers decode multi-byte
 * UTF-8 into chars, check index bounds, resolve theme colors, walk a linked segment list and
 * complete a coroutine scope.
 */
package app.logging;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.WithHint;

import com.elrilio.android.R;

import java.io.Reader;
import java.io.StringWriter;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import app.common.Marker;
import app.concurrent.Condition;
import app.content.ContextColors;
import app.coroutines.CompletedExceptionally;
import app.coroutines.IncompleteStateBox;
import app.coroutines.channels.SegmentCreator;
import app.coroutines.internal.ListNode;
import app.coroutines.internal.ListSegment;
import app.coroutines.internal.ScopeCoroutine;
import app.coroutines.intrinsics.CoroutineSingletons;
import app.errors.Exceptions;
import app.graphics.ColorMath;
import app.json.TokenTable;
import app.lifecycle.LifecycleOwner;
import app.proto.InvalidDataException;
import app.tasks2.StateMarkers;
import app.text.StringConcat;
import app.theme.ThemeAttributes;
import app.widgets.Widget;
import app.widgets.runs.WidgetRun;
import functions.Function2;

/**
 * Implements Marker and exposes a single INSTANCE, yet every method here is static and needs no
 * instance.
 */
public class AndroidUtils implements Marker {

    /**
     * Lower-case digits indexed by nibble value; hexDigitValue maps them back and also accepts
     * upper case.
     */
    public static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * findSegment treats a next link equal to this sentinel as the end of the list and returns the
     * sentinel itself instead of a segment.
     */
    public static final Condition CLOSED_MARKER = new Condition("CLOSED", 3);
    public static final AndroidUtils INSTANCE = new AndroidUtils();
    public static SessionFactory factory;

    /**
     * Payload is the outer array length followed by each inner array written through
     * Parcel.writeByteArray, all inside one variable-length field.
     */
    public static void writeByteArrays(Parcel out, int id, byte[][] value) {
        if (value == null) {
            return;
        }
        int startPosition = beginObjectHeader(out, id);
        int length = value.length;
        out.writeInt(length);
        for (int i = 0; i < length; i++) {
            out.writeByteArray(value[i]);
        }
        finishObjectHeader(out, startPosition);
    }

    public static void writeFloat(Parcel out, int id, float value) {
        // field header with a fixed size of 4 bytes in the upper half
        out.writeInt(id | 0x40000);
        out.writeFloat(value);
    }

    public static void writeBinder(Parcel out, int id, IBinder value) {
        if (value == null) {
            return;
        }
        int startPosition = beginObjectHeader(out, id);
        out.writeStrongBinder(value);
        finishObjectHeader(out, startPosition);
    }

    /**
     * Same header as writeFloat and writeBoolean, so the header alone does not tell them apart;
     * e.g. id 3 gives 0x00040003 followed by the four value bytes.
     */
    public static void writeInt(Parcel out, int id, int value) {
        out.writeInt(id | 0x40000);
        out.writeInt(value);
    }

    public static void writeIntArray(Parcel out, int id, int[] value) {
        if (value == null) {
            return;
        }
        int startPosition = beginObjectHeader(out, id);
        out.writeIntArray(value);
        finishObjectHeader(out, startPosition);
    }

    /**
     * Unlike the int-sized writers, the header advertises eight bytes; e.g. id 2 gives 0x00080002.
     */
    public static void writeLong(Parcel out, int id, long value) {
        // field header with a fixed size of 8 bytes in the upper half
        out.writeInt(id | 0x80000);
        out.writeLong(value);
    }

    /**
     * The value writes its own fields inside the reserved span, so the recorded size is whatever
     * writeToParcel produced with these flags.
     */
    public static void writeParcelable(Parcel out, int id, Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        int startPosition = beginObjectHeader(out, id);
        value.writeToParcel(out, flags);
        finishObjectHeader(out, startPosition);
    }

    public static void writeString(Parcel out, int id, String value) {
        if (value == null) {
            return;
        }
        int startPosition = beginObjectHeader(out, id);
        out.writeString(value);
        finishObjectHeader(out, startPosition);
    }

    public static void writeStringArray(Parcel out, int id, String[] value) {
        if (value == null) {
            return;
        }
        int startPosition = beginObjectHeader(out, id);
        out.writeStringArray(value);
        finishObjectHeader(out, startPosition);
    }

    /**
     * Layout inside the field is the element count, then for each element either a 0 for null or a
     * size int followed by that element's own bytes.
     */
    public static void writeParcelableArray(Parcel out, int id, Parcelable[] value, int flags) {
        if (value == null) {
            return;
        }
        int startPosition = beginObjectHeader(out, id);
        int length = value.length;
        out.writeInt(length);
        for (int i = 0; i < length; i++) {
            Parcelable item = value[i];
            if (item == null) {
                // A 0 in the size slot marks a null element; non-null elements get their byte
                // count there instead.
                out.writeInt(0);
            } else {
                writeSizedParcelable(out, item, flags);
            }
        }
        finishObjectHeader(out, startPosition);
    }

    /**
     * The id must fit in 16 bits, because it is ORed with the marker in the high half. The
     * returned position lies just after the reserved size int. Nested fields work because each
     * pair keeps its own start position.
     */
    public static int beginObjectHeader(Parcel out, int id) {
        // 0xffff marks a variable-length field; the size is patched in by finishObjectHeader
        out.writeInt(id | 0xffff0000);
        // Placeholder for the payload length, four bytes before the returned position.
        out.writeInt(0);
        return out.dataPosition();
    }

    // Validates a four-byte UTF-8 sequence and stores it as a surrogate pair.
    public static void handleFourBytes(byte byte1, byte byte2, byte byte3, byte byte4, char[] result, int position)
            throws InvalidDataException {
        // The second test checks the code point range: lead 0xF0 needs a second byte of at least
        // 0x90, which rules out overlong forms. Lead 0xF4 needs a second byte of at most 0x8F,
        // which keeps the result at or below U+10FFFF. Leads 0xF1 to 0xF3 pass, and leads above
        // 0xF4 always fail.
        if (isNotTrailingByte(byte2)
                || byte2 + 112 + (byte1 << 28) >> 30 != 0
                || isNotTrailingByte(byte3)
                || isNotTrailingByte(byte4)) {
            throw InvalidDataException.invalidUtf8();
        }
        // The caller must leave two free slots at position and position + 1.
        int codePoint = (byte1 & 7) << 18 | (byte2 & 0x3f) << 12 | (byte3 & 0x3f) << 6 | byte4 & 0x3f;
        // The 0x10000 offset is folded into 55232. For example, U+1F600 gives 125 + 55232 = 0xD83D
        // here and 512 + 56320 = 0xDE00 below.
        result[position] = (char) ((codePoint >>> 10) + 55232);
        result[position + 1] = (char) ((codePoint & 0x3ff) + 56320);
    }

    /**
     * Writes a single char at position. For example, E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C =
     * 0x20AC.
     */
    public static void handleThreeBytes(byte byte1, byte byte2, byte byte3, char[] result, int position)
            throws InvalidDataException {
        // Lead 0xE0 (-32) needs a second byte of at least 0xA0, which rejects overlong forms. Lead
        // 0xED (-19) needs a second byte below 0xA0, which refuses the surrogate code points
        // U+D800 to U+DFFF.
        if (isNotTrailingByte(byte2)
                || byte1 == -32 && byte2 < -96
                || byte1 == -19 && byte2 >= -96
                || isNotTrailingByte(byte3)) {
            throw InvalidDataException.invalidUtf8();
        }
        result[position] = (char) ((byte1 & 0xf) << 12 | (byte2 & 0x3f) << 6 | byte3 & 0x3f);
    }

    /**
     * Leads below 0xC2 are refused, because C0 and C1 could only encode values under 0x80. For
     * example, C3 A9 gives (3 << 6) | 0x29 = 0xE9.
     */
    public static void handleTwoBytes(byte byte1, byte byte2, char[] result, int position) throws InvalidDataException {
        if (byte1 < -62 || isNotTrailingByte(byte2)) {
            throw InvalidDataException.invalidUtf8();
        }
        result[position] = (char) ((byte1 & 0x1f) << 6 | byte2 & 0x3f);
    }

    /**
     * Seeks back to the placeholder four bytes before startPosition, writes the payload length,
     * then restores the end position so later writes append. For example, start 8 and end 20 store
     * 12 at offset 4.
     */
    public static void finishObjectHeader(Parcel out, int startPosition) {
        int endPosition = out.dataPosition();
        out.setDataPosition(startPosition - 4);
        out.writeInt(endPosition - startPosition);
        out.setDataPosition(endPosition);
    }

    // Writes a presence flag, then replaces it with the size of the written parcelable.
    public static void writeSizedParcelable(Parcel out, Parcelable value, int flags) {
        int sizePosition = out.dataPosition();
        out.writeInt(1);
        int startPosition = out.dataPosition();
        value.writeToParcel(out, flags);
        int endPosition = out.dataPosition();
        // The stored size counts only the parcelable's bytes, not this size int, and the position
        // is restored so the caller keeps appending.
        out.setDataPosition(sizePosition);
        out.writeInt(endPosition - startPosition);
        out.setDataPosition(endPosition);
    }

    /**
     * Only fills a missing hint, taking it from the nearest ancestor that implements WithHint. The
     * walk stops at the first parent that is not a View. The connection is returned unchanged in
     * every case, including null.
     */
    public static InputConnection attachHintText(InputConnection inputConnection, EditorInfo editorInfo, View view) {
        if (inputConnection != null && editorInfo.hintText == null) {
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof WithHint) {
                    editorInfo.hintText = ((WithHint) parent).getHint();
                    break;
                }
            }
        }
        return inputConnection;
    }

    /**
     * A negative index is reported first. Otherwise the index is treated as being above size, and
     * a negative size is itself an IllegalArgumentException rather than a message.
     */
    public static String badPositionMessage(int index, int size, String desc) {
        if (index < 0) {
            return Exceptions.format("%s (%s) must not be negative", desc, index);
        }
        if (size < 0) {
            throw new IllegalArgumentException(StringConcat.of("negative size: ", size));
        }
        return Exceptions.format("%s (%s) must not be greater than size (%s)", desc, index, size);
    }

    // Appends the simple class name, an opening brace and the identity hash in hex.
    public static void appendObjectPrefix(Object obj, StringBuilder builder) {
        // A null object appends only the word, with no brace or hash.
        if (obj == null) {
            builder.append("null");
            return;
        }
        String simpleName = obj.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the binary name is used with its package
        // stripped; e.g. com.x.Outer$1 becomes Outer$1. A name with no dot is kept whole.
        if (simpleName.length() <= 0) {
            simpleName = obj.getClass().getName();
            int lastDot = simpleName.lastIndexOf('.');
            if (lastDot > 0) {
                simpleName = simpleName.substring(lastDot + 1);
            }
        }
        builder.append(simpleName);
        builder.append('{');
        builder.append(Integer.toHexString(System.identityHashCode(obj)));
    }

    /**
     * Valid element indexes are 0 to size - 1, so unlike checkPositionIndex an index equal to size
     * fails. For example, size 3 accepts 0 to 2 and rejects 3 with the less-than-size message.
     */
    public static int checkElementIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return index;
        }
        String message;
        if (index >= 0) {
            if (size < 0) {
                throw new IllegalArgumentException(StringConcat.of("negative size: ", size));
            }
            message = Exceptions.format("%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            message = Exceptions.format("%s (%s) must not be negative", "index", index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * Accepts 0 <= start <= end <= size. Start is blamed first, then end, and only when both lie
     * within 0 to size is the pair reported as reversed. For example, start 2, end 1 and size 5
     * reach the reversed-order message.
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            String message;
            if (start < 0 || start > size) {
                message = badPositionMessage(start, size, "start index");
            } else if (end < 0 || end > size) {
                message = badPositionMessage(end, size, "end index");
            } else {
                message = Exceptions.format("end index (%s) must not be less than start index (%s)", end, start);
            }
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * The new alpha is the color's own alpha times alpha / 255 in integer math, so an opaque color
     * with alpha 128 gives 255 * 128 / 255 = 128.
     */
    public static int scaleAlpha(int color, int alpha) {
        return ColorMath.setAlpha(color, Color.alpha(color) * alpha / 255);
    }

    public static WidgetRun createRun(Widget widget) {
        return new WidgetRun(widget);
    }

    // Walks the segment list up to the given id, appending new segments where the list ends.
    public static final Object findSegment(ListSegment start, long targetId) {
        SegmentCreator creator = SegmentCreator.INSTANCE;
        ListSegment current = start;
        // A removed segment is passed over even when its id already reaches targetId, so the
        // result can lie beyond targetId.
        while (current.id < targetId || current.isRemoved()) {
            AtomicReferenceFieldUpdater next = ListNode.NEXT;
            Object nextNode = next.get(current);
            if (nextNode == CLOSED_MARKER) {
                return CLOSED_MARKER;
            }
            ListSegment following = (ListSegment) nextNode;
            if (following == null) {
                // At the end of the list a segment with the next id is created and linked by
                // compare-and-set. If another thread links first, this one discards its own
                // segment and the loop rereads the link, which now holds that thread's segment or
                // the closed sentinel.
                following = (ListSegment) creator.invoke(current.id + 1L, current);
                boolean linked;
                while (true) {
                    if (next.compareAndSet(current, null, following)) {
                        linked = true;
                        break;
                    }
                    if (next.get(current) != null) {
                        linked = false;
                        break;
                    }
                }
                if (!linked) {
                    continue;
                }
                // remove() runs on a removed segment only after this thread has linked it a
                // successor.
                if (current.isRemoved()) {
                    current.remove();
                }
            }
            current = following;
        }
        // Here current has an id of at least targetId and is not removed.
        return current;
    }

    /**
     * Falls back to defaultValue only when the attribute does not resolve; a resolved attribute
     * always yields a color through resolveColor.
     */
    public static int getThemeColor(Context context, int attr, int defaultValue) {
        TypedValue value = ThemeAttributes.resolve(context, attr);
        Integer color;
        if (value != null) {
            color = resolveColor(context, value);
        } else {
            color = null;
        }
        return color != null ? color.intValue() : defaultValue;
    }

    public static int getSurfaceColor(Context context, String errorMessageComponent) {
        return resolveColor(context, ThemeAttributes.resolveOrThrow(context, R.attr.colorSurface, errorMessageComponent));
    }

    /**
     * The view's canonical class name is what gets passed to resolveOrThrow alongside the
     * attribute.
     */
    public static int getViewColor(View view, int attr) {
        return resolveColor(view.getContext(),
                ThemeAttributes.resolveOrThrow(view.getContext(), attr, view.getClass().getCanonicalName()));
    }

    /**
     * Sums the element hashes with int overflow wrapping, counting null as 0. This matches the
     * Set.hashCode contract, so equal sets hash equally in any order, and an empty set gives 0.
     */
    public static int hashCodeOf(Set<?> set) {
        int hash = 0;
        for (Object element : set) {
            hash += element != null ? element.hashCode() : 0;
        }
        return hash;
    }

    // Converts the color to CIE XYZ and treats it as light when its luminance exceeds one half.
    public static boolean isLightColor(int color) {
        // Color 0, which is transparent black, returns false without any conversion; for other
        // colors alpha is ignored.
        if (color != 0) {
            // One three-slot array per thread is created lazily and reused, so repeated calls
            // allocate nothing.
            ThreadLocal buffer = ColorMath.XYZ_BUFFER;
            double[] xyz = (double[]) buffer.get();
            if (xyz == null) {
                xyz = new double[3];
                buffer.set(xyz);
            }
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            if (xyz.length != 3) {
                throw new IllegalArgumentException("outXyz must have a length of 3.");
            }
            // Each channel is linearized with the sRGB curve. For example, grey 188 gives 0.737,
            // which becomes about 0.503 linear, so it is light; grey 187 gives about 0.497, so it
            // is not.
            double srgbRed = red / 255.0;
            double linearRed = srgbRed < 0.04045 ? srgbRed / 12.92 : Math.pow((srgbRed + 0.055) / 1.055, 2.4);
            double srgbGreen = green / 255.0;
            double linearGreen = srgbGreen < 0.04045 ? srgbGreen / 12.92 : Math.pow((srgbGreen + 0.055) / 1.055, 2.4);
            double srgbBlue = blue / 255.0;
            double linearBlue = srgbBlue < 0.04045 ? srgbBlue / 12.92 : Math.pow((srgbBlue + 0.055) / 1.055, 2.4);
            xyz[0] = (0.1805 * linearBlue + (0.3576 * linearGreen + 0.4124 * linearRed)) * 100.0;
            xyz[1] = (0.0722 * linearBlue + (0.7152 * linearGreen + 0.2126 * linearRed)) * 100.0;
            xyz[2] = (linearBlue * 0.9505 + (linearGreen * 0.1192 + linearRed * 0.0193)) * 100.0;
            return xyz[1] / 100.0 > 0.5;
        }
        return false;
    }

    /**
     * The overlay's alpha is scaled by the factor and rounded to nearest (for example, alpha 200
     * with factor 0.5 gives 100) before ColorMath.composite combines it with background.
     */
    public static int layer(int background, int overlay, float alpha) {
        return ColorMath.composite(ColorMath.setAlpha(overlay, Math.round(Color.alpha(overlay) * alpha)), background);
    }

    /**
     * Reads 8192-char chunks until read returns -1 and returns all the text. Any failure,
     * including a checked IOException, is thrown unchanged through rethrow. Closing the reader is
     * left to the caller.
     */
    public static final String readText(Reader reader) {
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[8192];
            for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                writer.write(buffer, 0, read);
            }
            return writer.toString();
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * A nonzero resourceId is looked up as a color resource for this context; otherwise the
     * value's raw data is returned as the color.
     */
    public static int resolveColor(Context context, TypedValue value) {
        int resourceId = value.resourceId;
        if (resourceId != 0) {
            return ContextColors.Compat.getColor(context, resourceId);
        }
        return value.data;
    }

    // Runs the block directly in the scope and completes the scope with its result.
    public static final Object runInScope(ScopeCoroutine scope, Object receiver, Function2 block) {
        // The block runs synchronously. An exception it throws becomes a CompletedExceptionally
        // result rather than escaping, so the scope completes with the failure.
        try {
            Object result;
            try {
                result = block.invoke(receiver, scope);
            } catch (Throwable e) {
                result = new CompletedExceptionally(e);
            }
            Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            // A suspended block leaves the scope to complete later.
            if (result == suspended) {
                return suspended;
            }
            Object state = scope.makeCompletingOnce(result);
            // The waiting marker from makeCompletingOnce also maps to the suspension marker.
            if (state == StateMarkers.COMPLETING_WAITING) {
                return suspended;
            }
            // A failed final state rethrows its cause, while a boxed state is unwrapped to its
            // inner state when that is non-null.
            if (state instanceof CompletedExceptionally) {
                throw ((CompletedExceptionally) state).cause;
            }
            IncompleteStateBox box = state instanceof IncompleteStateBox ? (IncompleteStateBox) state : null;
            if (box != null && box.state != null) {
                return box.state;
            }
            return state;
        } catch (Throwable th) {
            // Checked throwables from the block or from completion escape without being wrapped.
            throw rethrow(th);
        }
    }

    /**
     * A boolean takes a full four-byte int, 1 or 0, under the same header as writeInt.
     */
    public static void writeBoolean(Parcel out, int id, boolean value) {
        out.writeInt(id | 0x40000);
        out.writeInt((value ? 1 : 0));

    }

    public static void writeBundle(Parcel out, int id, Bundle value) {
        if (value == null) {
            return;
        }
        int startPosition = beginObjectHeader(out, id);
        out.writeBundle(value);
        finishObjectHeader(out, startPosition);
    }

    public static void writeByteArray(Parcel out, int id, byte[] value) {
        if (value == null) {
            return;
        }
        int startPosition = beginObjectHeader(out, id);
        out.writeByteArray(value);
        finishObjectHeader(out, startPosition);
    }

    /**
     * Continuation bytes 0x80 to 0xBF are -128 to -65 as signed bytes, so anything above -65
     * cannot be one.
     */
    public static boolean isNotTrailingByte(byte value) {
        return value > -65;
    }

    /**
     * Case-insensitive, so both 'b' and 'B' give 11; any other char throws
     * IllegalArgumentException.
     */
    public static final int hexDigitValue(char digit) {
        if ('0' <= digit && digit <= '9') {
            return digit - '0';
        }
        if ('a' <= digit && digit <= 'f') {
            return digit - 'a' + 10;
        }
        if ('A' <= digit && digit <= 'F') {
            return digit - 'A' + 10;
        }
        throw new IllegalArgumentException("Unexpected hex digit: " + digit);
    }

    public static final byte tokenClassOf(char c) {
        // Chars below '~' index TokenTable.CHAR_TO_TOKEN, while '~' and everything above it map to
        // 0.
        return c < '~' ? TokenTable.CHAR_TO_TOKEN[c] : (byte) 0;
    }

    /**
     * The message is formatted only when the check fails, so a passing check builds no string.
     */
    public static void checkArgument(boolean expression, String template, Object arg) {
        if (!expression) {
            throw new IllegalArgumentException(Exceptions.format(template, arg));
        }
    }

    /**
     * A position may equal size, so size 3 accepts 0 to 3, one more than checkElementIndex allows.
     */
    public static int checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(badPositionMessage(index, size, "index"));
        }
        return index;
    }

    public static final void setViewTreeLifecycleOwner(View view, LifecycleOwner owner) {
        view.setTag(R.id.view_tree_lifecycle_owner, owner);
    }

    /**
     * Token 3 and any unlisted value fall through to "valid token", while 127 has its own text.
     */
    public static final String tokenDescription(byte token) {
        switch (token) {
            case 1:
                return "quotation mark '\"'";
            case 2:
                return "string escape sequence '\\'";
            case 4:
                return "comma ','";
            case 5:
                return "colon ':'";
            case 6:
                return "start of the object '{'";
            case 7:
                return "end of the object '}'";
            case 8:
                return "start of the array '['";
            case 9:
                return "end of the array ']'";
            case 10:
                return "end of the input";
            case 127:
                return "invalid token";
            default:
                return "valid token";
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th2) throws T {
        // At call sites T is inferred as RuntimeException, so the unchecked cast lets any
        // throwable leave as is. The declared return type lets callers write throw rethrow(th).
        throw (T) th2;
    }

}
