/*
 * Inflates a layout into a detached FrameLayout, checks that four required children exist, wraps
 * them in a binding and adds its root as this view's child. The title is a format string filled
 * with the app name. Enable and skip taps go to the nullable listener properties, which each click
 * reads at tap time, so callers can assign them any time after construction.
 */
package com.elrilio.android.sdk.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.elrilio.android.R
import com.google.android.material.button.MaterialButton
import app.ui.binding.EnableAutoFillViewBinding
import snackbar.SnackbarActionClickListener

internal class EnableAutoFillView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet?,
) : FrameLayout(context, attrs, DEFAULT_STYLE_ATTR) {
    val binding: EnableAutoFillViewBinding

    var onLearnMoreListener: ((url: String) -> Unit)? = null

    var onEnableListener: (() -> Unit)? = null

    var onSkipListener: (() -> Unit)? = null

    init {
        // With a null parent the inflated root is not attached here; addView at the end of init
        // attaches it, and any layout params declared on the XML root are not applied.
        val view =
                LayoutInflater.from(context).inflate(R.layout.enable_auto_fill_view, null, false)
                        as FrameLayout
        // Each lookup throws NullPointerException naming the resource, so a layout missing a child
        // fails at construction rather than on first use.
        val enableAutoFillButton = view.findViewById<MaterialButton>(R.id.enable_auto_fill_button)
                ?: throw NullPointerException("Missing required view with ID: " +
                        view.resources.getResourceName(R.id.enable_auto_fill_button))
        val skipButton = view.findViewById<MaterialButton>(R.id.enable_auto_fill_skip_button)
                ?: throw NullPointerException("Missing required view with ID: " +
                        view.resources.getResourceName(R.id.enable_auto_fill_skip_button))
        val title = view.findViewById<TextView>(R.id.enable_auto_fill_title)
                ?: throw NullPointerException("Missing required view with ID: " +
                        view.resources.getResourceName(R.id.enable_auto_fill_title))
        val learnMore = view.findViewById<Button>(R.id.learn_more)
                ?: throw NullPointerException("Missing required view with ID: " +
                        view.resources.getResourceName(R.id.learn_more))

        binding = EnableAutoFillViewBinding(view, enableAutoFillButton, skipButton, title, learnMore)

        // The app name fills the title's format argument, so the string resource must contain one
        // placeholder.
        binding.enableAutoFillTitle.text = resources.getString(R.string.ENABLE_AUTOFILL_TITLE,
                resources.getString(R.string.app_name))

        // Builds the help page's URL and hands it to onLearnMoreListener.
        binding.learnMore.setOnClickListener(SnackbarActionClickListener(context, this, 1))

        // With no listener set the safe call does nothing and the tap is ignored.
        binding.enableAutoFillButton.setOnClickListener {
            onEnableListener?.invoke()

        }

        binding.enableAutoFillSkipButton.setOnClickListener {
            onSkipListener?.invoke()
        }

        addView(binding.root)
    }

    companion object {
        /**
         * Zero passes no default style attribute to FrameLayout.
         */
        const val DEFAULT_STYLE_ATTR = 0
    }
}
