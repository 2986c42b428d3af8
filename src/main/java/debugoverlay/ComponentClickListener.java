/*
 * Click listener whose action code decides how the stored view is cast and used. Action 0 runs a
 * fixed JavaScript call in a PasswordManagerComponent's web view, and action 1 calls an
 * EnableAutoFillView's skip listener.
 */
package debugoverlay;

import android.view.View;
import android.widget.FrameLayout;

import com.elrilio.android.sdk.PasswordManagerComponent;
import com.elrilio.android.sdk.ui.views.EnableAutoFillView;


import webbridge.BackButtonCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ComponentClickListener implements View.OnClickListener {
	public final int action;
	/**
	 * Must be a PasswordManagerComponent for action 0 and an EnableAutoFillView for action 1, or
	 * the cast fails on click.
	 */
	public final FrameLayout view;

	public ComponentClickListener(FrameLayout view, int action) {
		this.action = action;
		this.view = view;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (this.action) {
			case 0:
				PasswordManagerComponent passwordManagerComponent = (PasswordManagerComponent) this.view;
				// BackButtonCallback receives the script's result.
				passwordManagerComponent.getWebInterface().getWebView().evaluateJavascript("window.callWhenNativeBackButton()", BackButtonCallback.INSTANCE);
				return;
			case 1:
				EnableAutoFillView enableAutoFillView = (EnableAutoFillView) this.view;
				Function0<Unit> onSkip = enableAutoFillView.getOnSkipListener();
				// With no skip listener set, the click does nothing.
				if (onSkip != null) {
					onSkip.invoke();
					return;
				}
				return;
			// Any other action code makes the click do nothing.
			default:
				return;
		}
	}
}
