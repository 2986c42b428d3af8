/*
 * Shows account previews as a filterable RecyclerView list. Callers set allAccounts and
 * iconService, then call filterAccounts, which fills items, reports the new row count through
 * onItemCountChanged and redraws the list. Each bound row bolds the first label of the top domain
 * in the url's host and shows the title with the username. It also shows a shared marker and loads
 * an icon asynchronously. Tapping a row passes its account to onItemSelected.
 */
package app.autofill2

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.models.AccountPreview
import com.elrilio.android.R
import com.google.common.net.InternetDomainName
import icon.IconService
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.net.URL
import java.util.Locale

class AccountFilterAdapter : RecyclerView.Adapter<AccountFilterAdapter.ViewHolder>() {
    /**
     * The rows currently shown; getItemCount and onBindViewHolder read it, and filterAccounts
     * replaces or refills it from allAccounts.
     */
    var items: ArrayList<AccountPreview> = ArrayList()
    /**
     * The full unfiltered source list; filterAccounts does nothing while it is empty.
     */
    var allAccounts: List<AccountPreview> = listOf()
    var filter: String = ""
    /**
     * Must be assigned before the first row is bound, because every bind reads it inside the icon
     * coroutine.
     */
    lateinit var iconService: IconService

    /**
     * Called after each filterAccounts run that passes the early return, with the new row count.
     */
    var onItemCountChanged: ((Int) -> Unit)? = null
    /**
     * Receives the account of a tapped row.
     */
    var onItemSelected: ((AccountPreview) -> Unit)? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val domainView: TextView = itemView.findViewById(R.id.domain)
        val usernameView: TextView = itemView.findViewById(R.id.username)
        val sharedIcon: ImageView = itemView.findViewById(R.id.isSharedIcon)
        val autoFillIcon: ImageView = itemView.findViewById(R.id.auto_fill_icon)
        /**
         * The icon load started by the last bind of this holder, kept so that a rebind can cancel
         * it.
         */
        var iconJob: Job? = null
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.autofill_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val account = items[position]

        // Bold the first label of the host's top domain under the registry suffix
        holder.domainView.text = try {
            // A malformed url throws here and falls through to the catch, so account.url is shown
            // unstyled.
            val domain = URL(account.url).getHost()
            val ssb = SpannableStringBuilder(domain)
            // The ancestor one label above the registry suffix; a host not under a registry
            // suffix throws so the plain url is shown.
            val topDomain = InternetDomainName.from(domain).topDomainUnderRegistrySuffix()
            // The first label of the top domain, e.g. "example" from "example.com"; its length
            // sets where the bold span ends.
            val registrable: String = topDomain.parts()[0]
            // Example: for host "a.b.example.com" and top domain "example.com", subStart is 15 - 11 =
            // 4 and "example" at 4..11 is bolded.
            val subStart = domain.length - topDomain.toString().length
            ssb.setSpan(
                StyleSpan(Typeface.BOLD),
                subStart,
                subStart + registrable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb
        } catch (e: Exception) {
            SpannableStringBuilder(account.url)
        }

        val title = account.title
        holder.usernameView.text = if (title.isNotEmpty()) {
            // With title "Mail" and username "bob" the line reads "Mail • bob".
            String.format("%s • %s", title, account.username)
        } else {
            account.username
        }
        holder.sharedIcon.visibility = if (account.isShared) View.VISIBLE else View.GONE
        // The listener is replaced on every bind, so a recycled row reports the account it
        // currently shows.
        holder.itemView.setOnClickListener(accountClickListener(this, account))

        // The icon loads in the main-thread scope, and a null bitmap or any error shows the
        // default user icon. A row bound again drops the lookup of its previous account.
        holder.iconJob?.cancel()
        holder.iconJob = MainScope().launch {
            try {
                // The icon is looked up by host only, so accounts on the same host get the same
                // icon.
                val domain = URL(account.url).getHost()

                val iconBitmap = iconService.getIconByDomain(domain)
                if (iconBitmap == null) {
                    holder.autoFillIcon.setImageResource(R.drawable.user_icon)
                } else {
                    holder.autoFillIcon.setImageBitmap(iconBitmap)
                }
            } catch (e: Exception) {
                holder.autoFillIcon.setImageResource(R.drawable.user_icon)
            }

        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun filterAccounts(inputFilter: String?) {
        // With no source accounts, items, the count callback and the adapter are all left
        // untouched.
        if (allAccounts.isEmpty()) return

        if (inputFilter.isNullOrEmpty()) {
            // A null or empty filter shows every account again, in allAccounts order.
            items = allAccounts.toMutableList() as ArrayList<AccountPreview>
        } else {
            items.clear()
            val lowerFilter: String = inputFilter.lowercase(Locale.getDefault())
            for (item in allAccounts) {
                if (item.url.lowercase(Locale.getDefault()).contains(lowerFilter) ||
                    item.title.lowercase(Locale.getDefault()).contains(lowerFilter)
                ) {
                    items.add(item)
                }
            }
        }
        onItemCountChanged?.invoke(items.size)
        // Every row is redrawn, since filtering can add, drop or reorder any row.
        notifyDataSetChanged()
    }

    /**
     * Returns a lambda that captures the row's account; at the call site it converts to a
     * View.OnClickListener.
     */
    private fun accountClickListener(
        adapter: AccountFilterAdapter,
        account: AccountPreview
    ): (View) -> Unit = { view -> onItemSelected?.invoke(account) }
}
