package debugoverlay;

import android.widget.CompoundButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Forwards the new checked state to the dialog's callback, which is read on every change. If no
 * callback is set, the change is ignored.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	public final PinSettingsDialog owner;

	public CheckedChangeListener(PinSettingsDialog toggleDialog) {
		this.owner = toggleDialog;
	}

	@Override // android.widget.CompoundButton.OnCheckedChangeListener
	public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
		PinSettingsDialog toggleDialog = this.owner;
		Function1<Boolean, Unit> onCheckedChange = toggleDialog.getDiagnosticsCallback();
		if (onCheckedChange != null) {
			onCheckedChange.invoke(z);
		}
	}
}
