package debugoverlay;

import android.view.View;
import android.widget.FrameLayout;

import com.elrilio.android.sdk.PasswordManagerComponent;
import com.elrilio.android.sdk.ui.views.EnableAutoFillView;
import com.elrilio.android.sdk.ui.views.PinScreen;

import app.lang.VoidValue;
import functions.Callback;

import webbridge.WebBridgeResults;

/**
 * The action code decides which view type the frame is cast to. If a code is paired with the wrong
 * view, the click throws ClassCastException.
 */
public final class ComponentClickListener implements View.OnClickListener {
	public final int action;
	public final FrameLayout view;

	public ComponentClickListener(FrameLayout frameLayout, int i) {
		this.action = i;
		this.view = frameLayout;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (this.action) {
			case 0:
				PasswordManagerComponent passwordManagerComponent = (PasswordManagerComponent) this.view;
				// Hands the back press to the page script; its result goes to an empty callback.
				passwordManagerComponent.getWebInterface().webView.evaluateJavascript("window.callWhenNativeBackButton()", WebBridgeResults.EMPTY_CALLBACK);
				return;
			case 1:
				EnableAutoFillView enableAutoFillView = (EnableAutoFillView) this.view;
				Callback<VoidValue> s = enableAutoFillView.onLearnMoreListener;
				// With no learn-more listener set, the click does nothing.
				if (s != null) {
					s.invoke();
					return;
				}
				return;
			// Any code other than 0 and 1 treats the view as a PinScreen.
			default:
				PinScreen pinScreen = (PinScreen) this.view;
				pinScreen.onActionClicked();
				return;
		}
	}
}
