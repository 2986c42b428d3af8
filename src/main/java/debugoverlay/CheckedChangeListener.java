package debugoverlay;

import android.widget.CompoundButton;

import functions.ValueCallback;

/**
 * Forwards the new checked state to the dialog's callback, which is read on every change. If no
 * callback is set, the change is ignored.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	public final ToggleDialog owner;

	public CheckedChangeListener(ToggleDialog toggleDialog) {
		this.owner = toggleDialog;
	}

	@Override // android.widget.CompoundButton.OnCheckedChangeListener
	public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
		ToggleDialog toggleDialog = this.owner;
		ValueCallback onCheckedChange = toggleDialog.onCheckedChange;
		if (onCheckedChange != null) {
			onCheckedChange.invoke(z);
		}
	}
}
