/*
 * Debug overlay listener: action 0 starts the set-region coroutine, and any other code resets the
 * stored review count.
 */
package debugoverlay;

import android.view.View;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.preference.PreferenceManager;

public final class ReviewClickListener implements View.OnClickListener {
	public final int action;
	public final DebugOverlay owner;

	public ReviewClickListener(DebugOverlay debugOverlay, int action) {
		this.action = action;
		this.owner = debugOverlay;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (this.action) {
			case 0:
				DebugOverlay debugOverlay = this.owner;
				// Launches on a new MainScope each click; nothing here keeps or cancels it.
				BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> SetRegionCoroutineKt.setRegionCoroutine(debugOverlay, continuation));
				return;
			default:
				// Writes 0 to "review_count" in the default shared preferences; apply commits the
				// write in the background.
				PreferenceManager.getDefaultSharedPreferences(this.owner.getContext()).edit().putInt("review_count", 0).apply();
				return;
		}
	}
}
