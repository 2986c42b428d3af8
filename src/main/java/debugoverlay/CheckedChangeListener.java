/*
 * Relays a switch's checked state to the dialog's diagnostics callback.
 */
package debugoverlay;

import android.widget.CompoundButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	public final PinSettingsDialog owner;

	public CheckedChangeListener(PinSettingsDialog dialog) {
		this.owner = dialog;
	}

	/**
	 * Reads the callback on each change, so one set later still applies; a null callback ignores
	 * the change.
	 */
	@Override // android.widget.CompoundButton.OnCheckedChangeListener
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		Function1<Boolean, Unit> onCheckedChange = this.owner.getDiagnosticsCallback();
		if (onCheckedChange != null) {
			onCheckedChange.invoke(isChecked);
		}
	}
}
