package helpers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** The activity the web view's chrome client works for. */
class ChromeHandler private constructor(private val host: () -> Activity?) {
    constructor(activity: FragmentActivity) : this({ activity })

    constructor(fragment: Fragment) : this({ fragment.activity })

    val activity: Activity? get() = host()
}
