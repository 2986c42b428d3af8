package com.elrilio.shared.crypto

internal object JNIBridge {
    external fun getMsgFromJni(
        data1: ByteArray,
        data2: ByteArray,
        data3: ByteArray,
        data4: ByteArray,
        length1: Int,
        length2: Int,
    ): String

    @JvmStatic
    external fun encryptCbc(data: ByteArray, key: ByteArray): ByteArray

    @JvmStatic
    external fun decryptCbc(data: ByteArray, key: ByteArray): String

    /**
     * Runs once, on first access to JNIBridge. A library that cannot be loaded throws
     * UnsatisfiedLinkError here.
     */
    init {
        System.loadLibrary("crypto")
        System.loadLibrary("ssl")
        System.loadLibrary("crypto-android-jni")
    }
}
