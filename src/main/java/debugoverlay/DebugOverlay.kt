/*
 * Provides a frame layout that inflates the debug overlay layout into itself and offers display
 * helpers to the debug extension functions. The constructor inflates and binds the layout, so
 * viewBinding is ready at once. The caller must assign pwmComponent before any extension that uses
 * it runs.
 */
package debugoverlay

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.preference.PreferenceManager
import com.elrilio.android.R
import com.google.android.material.snackbar.Snackbar
import com.elrilio.android.sdk.PasswordManagerComponent
import app.ui.binding.DebugOverlayBinding
import notifications.NotificationRepository

class DebugOverlay(context: Context) : FrameLayout(context, null, 0) {
    lateinit var viewBinding: DebugOverlayBinding
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var pwmComponent: PasswordManagerComponent
    val notificationRepository = NotificationRepository(context)

    init {
        inflateViews()
    }

    private fun inflateViews() {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent and then added to this frame by addView below.
        val view = inflater.inflate(R.layout.debug_overlay, null, false)
        viewBinding = DebugOverlayBinding.bind(view)
        viewBinding.fab.setOnClickListener {
        }
        // Hidden but still taking up layout space, unlike GONE.
        viewBinding.fab.visibility = View.INVISIBLE
        addView(viewBinding.root)
    }

    fun showSnackbar(text: String) {
        val snackbar = Snackbar
            .make(viewBinding.root, text, Snackbar.LENGTH_SHORT)

        val colorStateList = ColorStateList.valueOf(Color.GREEN)
        snackbar.view.backgroundTintList = colorStateList

        snackbar.show()
    }

    fun showRootStatus() {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // Has three states: true, false, or null when the key was never stored, which shows as
        // "Root mock: null".
        val rooted = if (sp.contains("DEBUG_isDeviceRooted")) {
            sp.getBoolean("DEBUG_isDeviceRooted", false)
        } else {
            null
        }
        viewBinding.overlayActionAltButton.text = "Root mock: $rooted"
    }

}
