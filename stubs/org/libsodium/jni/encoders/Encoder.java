// Stub: a replacement of org.libsodium.jni.encoders.Encoder (libsodium-jni 2.0.2), kept with the
// SodiumJNI stub once that library left the build: CHARSET, HEX, RAW, decode, encode.
package org.libsodium.jni.encoders;

import java.nio.charset.Charset;

public interface Encoder {
    Charset CHARSET = Charset.forName("UTF-8");
    Hex HEX = new Hex();
    Raw RAW = new Raw();

    byte[] decode(String data);

    String encode(byte[] data);
}
