/*
 * Inflates the not-logged-in layout, checks that five children exist and keeps the root, button
 * and title in a DialogBinding. It puts the app name into the message and the button label, and
 * forwards button taps to openAppListener. The guideline, logo and text view are only checked for
 * presence and not kept.
 */
package com.elrilio.android.sdk.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.elrilio.android.R
import app.ui.binding.DialogBinding

internal class NotLoggedInScreen
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    var openAppListener: (() -> Unit)? = null

    // Though lateinit, it is always assigned in init, so it is set once the constructor returns.
    lateinit var viewBinding: DialogBinding

    init {
        // getContext() returns the context passed to the constructor, so the app's resources are
        // used.
        val view = LayoutInflater.from(getContext()).inflate(R.layout.not_logged_in, null, false)

        val root = view as ConstraintLayout
        // These lookups exist only to throw early if the layout lacks the view; their results are
        // not used afterwards.
        val guideLine = view.findViewById<Guideline>(R.id.guideline2)
                ?: throw NullPointerException("Missing required view with ID: " +
                        view.resources.getResourceName(R.id.guideline2))
        val logo = view.findViewById<ImageView>(R.id.imageView6)
                ?: throw NullPointerException("Missing required view with ID: " +
                        view.resources.getResourceName(R.id.imageView6))
        val text = view.findViewById<TextView>(R.id.not_logged_in_text)
                ?: throw NullPointerException("Missing required view with ID: " +
                        view.resources.getResourceName(R.id.not_logged_in_text))
        val btn = view.findViewById<Button>(R.id.open_app_btn)
                ?: throw NullPointerException("Missing required view with ID: " +
                        view.resources.getResourceName(R.id.open_app_btn))
        val title = view.findViewById<TextView>(R.id.please_log_in_text)
                ?: throw NullPointerException("Missing required view with ID: " +
                        view.resources.getResourceName(R.id.please_log_in_text))

        viewBinding = DialogBinding(root, btn, title)

        val appName = getContext().getString(R.string.app_name)

        // Both texts insert appName; getString with an argument and String.format on the plain
        // string give the same result, e.g. a "%s" placeholder becomes the app name.
        viewBinding.messageText.text = getContext().getString(R.string.AUTOFILL_PLEASE_LOG_IN, appName)
        viewBinding.actionButton.text = String.format(getContext().getString(R.string.OPEN_APP), appName)

        // Without a listener the tap does nothing.
        viewBinding.actionButton.setOnClickListener {
            openAppListener?.invoke()
        }

        // The constraint layout is this view's child.
        addView(viewBinding.constraintLayout)
    }

    companion object {
        const val DEFAULT_STYLE_ATTR = 0
    }
}
