// Stub: a replacement of org.libsodium.jni.encoders.Hex (libsodium-jni 2.0.2): lower-case hex;
// decode rejects an odd length or a non-hex character.
package org.libsodium.jni.encoders;

public class Hex implements Encoder {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public byte[] decode(String data) {
        if (data.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }
        byte[] out = new byte[data.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(data.charAt(2 * i), 16);
            int low = Character.digit(data.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Illegal hexadecimal character at index " + (high < 0 ? 2 * i : 2 * i + 1));
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    public String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }
}
