/*
 * Click listener whose action code picks the target's type. Action 0 starts the current-screen
 * coroutine for a DebugOverlay. Action 1 calls an EnableBiometryDialog's enable callback when one
 * is set.
 */
package debugoverlay;

import android.view.View;


import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogClickListener implements View.OnClickListener {
	public final int action;
	public final Object target;

	public DialogClickListener(Object target, int action) {
		this.action = action;
		this.target = target;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (this.action) {
			case 0:
				DebugOverlay debugOverlay = (DebugOverlay) this.target;
				// Each click creates a new MainScope, which nothing here cancels.
				BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> CurrentScreenCoroutineKt.currentScreenCoroutine(debugOverlay, continuation));
				return;
			case 1:
				EnableBiometryDialog enableBiometryDialog = (EnableBiometryDialog) this.target;
				Function0<Unit> enableCallback = enableBiometryDialog.getEnableCallback();
				// With no enable callback set, the click does nothing.
				if (enableCallback != null) {
					enableCallback.invoke();
					return;
				}
				return;
			// Any other action code makes the click do nothing.
			default:
				return;
		}
	}
}
