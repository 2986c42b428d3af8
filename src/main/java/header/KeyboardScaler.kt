package header

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.elrilio.android.sdk.ui.components.ElriLioKeyboard

/** Holds the PIN keypad and gives it the room the screen leaves. */
class KeyboardScaler(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val keyboard = ElriLioKeyboard(context)

    init {
        addView(keyboard, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
