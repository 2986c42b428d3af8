package com.elrilio.android.sdk.autofill

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.autofill.AutofillCache
import app.autofill2.AccountFilterAdapter
import app.autofill2.AccountSelectionListener
import app.autofill2.DomainComparator
import app.autofill2.LoadingVisibilityListener
import app.autofill2.SearchTextWatcher
import app.main.AppInfoProvider
import app.models.AccountPreview
import app.ui.binding.AutofillComponentBinding
import config.BuildInfoProvider
import icon.IconService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The account picker of the autofill activity: the cached account previews, sorted by url, in a
 * list that the search field filters by url or title.
 */
class PasswordManagerAutoFillComponent(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {
    lateinit var options: AppInfoProvider

    val viewBinding = AutofillComponentBinding.inflate(LayoutInflater.from(context))
    val accountAdapter = AccountFilterAdapter()
    val storage = AutofillCache(context)

    var accountSelectedListener: ((AccountPreview) -> Unit)? = null

    init {
        accountAdapter.iconService = IconService(context, BuildInfoProvider.get(context).productUrls.default)
        accountAdapter.onItemSelected = AccountSelectionListener(this)
        accountAdapter.onItemCountChanged = { count ->
            viewBinding.emptyView.visibility = if (count == 0) View.VISIBLE else View.GONE
        }
        viewBinding.accountList.layoutManager = LinearLayoutManager(context)
        viewBinding.accountList.adapter = accountAdapter
        viewBinding.searchInput.addTextChangedListener(SearchTextWatcher(this))
        viewBinding.searchIcon.setOnClickListener { viewBinding.searchInput.setText("") }

        addView(viewBinding.root)
    }

    /** Puts the domain in the search field, which filters the list once it is loaded. */
    fun setDomainSearch(domain: String) {
        viewBinding.searchInput.setText(domain)
    }

    /** Reads the previews off the main thread and shows them filtered by the current search. */
    fun loadAccounts() {
        val loadingVisibility = LoadingVisibilityListener(this)
        loadingVisibility(View.VISIBLE)
        MainScope().launch {
            val accounts = withContext(Dispatchers.IO) { storage.getLogins() }
            accountAdapter.allAccounts = accounts.sortedWith(Comparator(DomainComparator))
            loadingVisibility(View.GONE)
            accountAdapter.filterAccounts(accountAdapter.filter)
        }
    }
}
