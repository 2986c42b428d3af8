package com.elrilio.android

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** The suspended QR scan request, resumed with the scanned text or with null. */
class ScanResultContinuation(private val continuation: Continuation<String?>) {
    fun resume(value: String?) = continuation.resume(value)
}
