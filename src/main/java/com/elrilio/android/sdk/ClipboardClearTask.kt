package com.elrilio.android.sdk

import android.content.ClipData
import android.content.ClipboardManager
import java.util.TimerTask

/** Empties the clipboard if it still holds the clip copied under [label]. */
class ClipboardClearTask(private val clipboardManager: ClipboardManager, private val label: String) : TimerTask() {
    override fun run() {
        if (clipboardManager.primaryClipDescription?.label == label) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""))
        }
    }
}
