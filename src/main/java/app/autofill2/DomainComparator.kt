/*
 * Orders account previews by comparing their url strings lexicographically.
 */
package app.autofill2

import app.models.AccountPreview

object DomainComparator : (AccountPreview?, AccountPreview?) -> Int {
    override fun invoke(a: AccountPreview?, b: AccountPreview?): Int {

        return a?.url!!.compareTo(b?.url!!)
    }
}
