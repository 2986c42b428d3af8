/*
 * Moves the component to the route chosen in a spinner.
 */
package debugoverlay

import android.view.View
import android.widget.AdapterView
import routes.RouteNames

class RouteSpinnerListener(val overlay: DebugOverlay) : AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes RouteNames.routes directly, so the spinner items must follow that
        // list's order.
        overlay.pwmComponent.navigateTo(RouteNames.routes[position])
    }
}
