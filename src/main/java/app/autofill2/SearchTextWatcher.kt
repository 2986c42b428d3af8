/*
 * Drives live search over the account list. Each text change stores the query on the adapter,
 * refilters with it, and swaps the search icon for a clear icon while the query has text.
 */
package app.autofill2

import android.text.Editable
import android.text.TextWatcher
import com.elrilio.android.R
import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillComponent

internal class SearchTextWatcher(
  private val component: PasswordManagerAutoFillComponent
) : TextWatcher {
  override fun afterTextChanged(s: Editable) { }
  override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
  override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    component.accountAdapter.apply {
      filter = s.toString()
      // The query stored on the line above is the one used for filtering.
      filterAccounts(filter)
    }
    component.viewBinding.also {
      // An empty query, for example after the last character is deleted, brings back the search
      // icon.
      if (s.isNotEmpty()) {
        it.searchIcon.setImageResource(R.drawable.ic_clear)
      } else {
        it.searchIcon.setImageResource(R.drawable.ic_search)
      }
    }
  }
}
