/*
 * Wraps an AlertDialog whose only view is a ProgressBar. The nested Builder collects the cancel
 * flags and one text resource, then creates the dialog or shows it.
 */
package progress

import android.app.AlertDialog
import android.content.Context
import android.widget.ProgressBar

/** A dialog with an indeterminate spinner and a title or message. */
class ProgressDialog private constructor(private val dialog: AlertDialog) {

    val isShowing: Boolean get() = dialog.isShowing

    fun dismiss() = dialog.dismiss()

    class Builder(private val context: Context) {
        var cancelable = true
        var canceledOnTouchOutside = true
        private var title: Int? = null
        private var message: Int? = null

        // Title and message exclude each other: setTitle(a).setMessage(b) leaves only the message
        // b.
        fun setTitle(titleId: Int) = apply { title = titleId; message = null }

        fun setMessage(messageId: Int) = apply { message = messageId; title = null }

        /** Creates the dialog without showing it. */
        fun build(): ProgressDialog {
            val builder = AlertDialog.Builder(context).setView(ProgressBar(context)).setCancelable(cancelable)
            title?.let { builder.setTitle(it) }
            message?.let { builder.setMessage(it) }
            val dialog = builder.create()
            // Set on the created dialog, because the AlertDialog builder takes only the cancelable
            // flag.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            return ProgressDialog(dialog)
        }

        fun show(): ProgressDialog = build().also { it.dialog.show() }
    }
}
