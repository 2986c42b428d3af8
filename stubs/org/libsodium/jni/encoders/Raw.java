// Stub: a replacement of org.libsodium.jni.encoders.Raw (libsodium-jni 2.0.2): bytes as UTF-8 text.
package org.libsodium.jni.encoders;

public class Raw implements Encoder {
    public byte[] decode(String data) {
        return data != null ? data.getBytes(CHARSET) : null;
    }

    public String encode(byte[] data) {
        return data != null ? new String(data, CHARSET) : null;
    }
}
