/*
 * Switches the component between its loading state and its list state, and hides the empty view in
 * both.
 */
package app.autofill2

import android.view.View
import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillComponent

internal class LoadingVisibilityListener(
  private val component: PasswordManagerAutoFillComponent
) : Function1<Int, Unit> {
  override fun invoke(visibility: Int) {
    // Only View.VISIBLE counts as loading, so INVISIBLE and GONE both hide the spinner and show
    // the list.
    if (visibility == View.VISIBLE) {
      component.viewBinding.emptyView.visibility = View.GONE
      component.viewBinding.accountList.visibility = View.GONE
      component.viewBinding.progressBar.visibility = View.VISIBLE
    } else {
      component.viewBinding.emptyView.visibility = View.GONE
      component.viewBinding.accountList.visibility = View.VISIBLE
      component.viewBinding.progressBar.visibility = View.GONE
    }
  }
}
