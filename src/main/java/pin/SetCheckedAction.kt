/*
 * Sets the dialog's checkbox to a fixed value; binding must be non-null when invoked.
 */
package pin

import debugoverlay.PinSettingsDialog

class SetCheckedAction(private val screen: PinSettingsDialog, private val checked: Boolean): () -> Unit {
    override fun invoke() {
        screen.binding!!.checkBox.isChecked = checked
    }
}
