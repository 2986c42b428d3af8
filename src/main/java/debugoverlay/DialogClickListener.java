package debugoverlay;

import android.view.View;

import com.elrilio.android.sdk.ui.views.PinScreen;

import app.coroutines.GlobalScopes;
import app.lang.VoidValue;
import app.logging.MainThreadChecks;
import functions.Callback;

/**
 * The target's type depends on the action: 0 expects a DebugOverlay, 1 an EnableBiometryDialog,
 * and anything else a PinScreen.
 */
public final class DialogClickListener implements View.OnClickListener {
	public final int action;
	public final Object target;

	public DialogClickListener(Object obj, int i) {
		this.action = i;
		this.target = obj;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (this.action) {
			case 0:
				DebugOverlay debugOverlay = (DebugOverlay) this.target;
				MainThreadChecks.launchCoroutine(GlobalScopes.mainScope(), null, new CurrentScreenCoroutine(debugOverlay, null), 3);
				return;
			case 1:
				EnableBiometryDialog enableBiometryDialog = (EnableBiometryDialog) this.target;
				// Both callbacks are optional; if one is unset, the click does nothing.
				Callback<VoidValue> enableCallback = enableBiometryDialog.enableCallback;
				if (enableCallback != null) {
					enableCallback.invoke();
					return;
				}
				return;
			default:
				PinScreen pinScreen = (PinScreen) this.target;
				Callback<VoidValue> buttonCallback = pinScreen.buttonCallback;
				if (buttonCallback != null) {
					buttonCallback.invoke();
					return;
				}
				return;
		}
	}
}
