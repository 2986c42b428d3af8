package pin

import debugoverlay.DebugScreen

class SetCheckedAction(private val screen: DebugScreen, private val checked: Boolean): () -> Unit {
    override fun invoke() {
        screen.binding!!.checkBox.isChecked = checked
    }
}
