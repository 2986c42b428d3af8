/*
 * Tester shortcuts on the debug overlay, chosen by action code. Action 0 unlocks the vault with
 * the typed email. Action 1 cycles the stored rooted-device flag and shows the new status. Any
 * other code unlocks the app with fixed credentials.
 */
package debugoverlay;

import android.content.Context;
import android.view.View;

import model.Credentials;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import app.prefs.RootFlagStore;

public final class TesterClickListener implements View.OnClickListener {
	public final int action;
	public final DebugOverlay owner;

	public TesterClickListener(DebugOverlay debugOverlay, int action) {
		this.action = action;
		this.owner = debugOverlay;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (this.action) {
			case 0:
				DebugOverlay debugOverlay = this.owner;
				// The email is read at click time, so the coroutine uses the text as it was on the
				// click.
				String email = debugOverlay.viewBinding.emailInput.getText().toString();
				BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> UnlockVaultCoroutineKt.unlockVaultCoroutine(debugOverlay, email, continuation));
				return;
			case 1:
				DebugOverlay debugOverlay2 = this.owner;
				Context context = debugOverlay2.getContext();
				Boolean deviceRooted = RootFlagStore.getDeviceRooted(context);
				// cycles the stored flag: unset -> false -> true -> unset
				if (deviceRooted == null) {
					RootFlagStore.setDeviceRooted(context, Boolean.FALSE);
				} else if (deviceRooted.equals(Boolean.FALSE)) {
					RootFlagStore.setDeviceRooted(context, Boolean.TRUE);
				} else {
					RootFlagStore.setDeviceRooted(context, null);
				}
				// Runs after the flag is written, so the overlay shows the new value.
				debugOverlay2.showRootStatus();
				return;
			default:
				// Every action code other than 0 and 1 unlocks with these fixed credentials.
				this.owner.getPwmComponent().unlockApp(new Credentials("tester@mail.example", "PASSWORD_PLACEHOLDER"));
				return;
		}
	}
}
