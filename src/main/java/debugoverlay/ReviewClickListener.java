package debugoverlay;

import android.view.View;

import app.coroutines.GlobalScopes;
import app.settings.PreferencesKt;
import app.logging.MainThreadChecks;

/**
 * Action 0 sets the region through a coroutine on the main scope. Any other value resets the
 * stored review counter to zero.
 */
public final class ReviewClickListener implements View.OnClickListener {
	public final int action;
	public final DebugOverlay owner;

	public ReviewClickListener(DebugOverlay debugOverlay, int i) {
		this.action = i;
		this.owner = debugOverlay;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (this.action) {
			case 0:
				DebugOverlay debugOverlay = this.owner;
				MainThreadChecks.launchCoroutine(GlobalScopes.mainScope(), null, new SetRegionCoroutine(debugOverlay, null), 3);
				return;
			default:
				DebugOverlay debugOverlay2 = this.owner;
				// apply() updates the in-memory preferences at once and writes to disk in the
				// background.
				PreferencesKt.sharedPreferences(debugOverlay2.getContext()).edit().putInt("review_count", 0).apply();
				return;
		}
	}
}
