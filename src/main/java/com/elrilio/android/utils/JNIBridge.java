/*
 * Declares three native methods and loads crypto, then ssl, then crypto-android-jni when the class
 * initializes, before any of those methods can run.
 */
package com.elrilio.android.utils;

public class JNIBridge {
    public static native String getMsgFromJni(byte[] first, byte[] second, byte[] third, byte[] fourth, int firstValue, int secondValue);

    public static native String decryptCbc(byte[] data, byte[] key);

    public static native byte[] encryptCbc(byte[] data, byte[] key);

    static {
        System.loadLibrary("crypto");
        System.loadLibrary("ssl");
        System.loadLibrary("crypto-android-jni");
    }
}
