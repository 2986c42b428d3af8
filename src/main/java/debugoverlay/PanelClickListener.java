/*
 * Debug overlay panel listener with three behaviours chosen by action code. Action 0 toggles the
 * panel between VISIBLE and INVISIBLE. Action 1 starts the vault-unlocked check coroutine. Any
 * other code starts the logged-in check coroutine.
 */
package debugoverlay;

import android.view.View;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

public final class PanelClickListener implements View.OnClickListener {
	public final int action;
	public final DebugOverlay owner;

	public PanelClickListener(DebugOverlay debugOverlay, int action) {
		this.action = action;
		this.owner = debugOverlay;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (this.action) {
			case 0:
				DebugOverlay debugOverlay = this.owner;
				int visibility = debugOverlay.viewBinding.panel.getVisibility();
				// A hidden panel keeps its layout space. Any non-visible state, including GONE,
				// becomes visible.
				if (visibility == View.VISIBLE) {
					debugOverlay.viewBinding.panel.setVisibility(View.INVISIBLE);
					return;
				} else {
					debugOverlay.viewBinding.panel.setVisibility(View.VISIBLE);
					return;
				}
			case 1:
				DebugOverlay debugOverlay2 = this.owner;
				// Launches on a new MainScope each click; nothing here keeps or cancels it.
				BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> CheckVaultUnlockedCoroutineKt.checkVaultUnlockedCoroutine(debugOverlay2, continuation));
				return;
			// Every action code other than 0 and 1 lands here.
			default:
				DebugOverlay debugOverlay3 = this.owner;
				BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> IsLoggedInCoroutineKt.isLoggedInCoroutine(debugOverlay3, continuation));
				return;
		}
	}
}
