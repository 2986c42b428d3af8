package app.work.internal

import androidx.work.impl.WorkDatabase
import app.work.model.SystemIdInfo

/**
 * Hands out sequential ids stored under a key in the [WorkDatabase].
 */
public object JobIdAllocator {

    /**
     * Returns the id stored under `workSpecId` and stores the next one,
     * wrapping to 0 after [Int.MAX_VALUE].
     */
    @JvmStatic
        public fun allocateId(
         database:WorkDatabase,
         workSpecId:String
        ):Int {
            // A missing key starts the sequence at 0.
            var l: Long?=database.preferenceDao().getLongValue(workSpecId)
            var j:Int=0
            if(l!=null)
                // Stored longs outside the Int range are truncated by toInt.
                j=l!!.toInt()

            var q:Int
            // Example: a stored 5 returns 5 and stores 6, while a stored Int.MAX_VALUE returns it
            // and stores 0.
            if (j != Int.MAX_VALUE) q=j+1 else q=0

            database.preferenceDao().insertPreference(SystemIdInfo(workSpecId, q.toLong()))

            return j
        }


}
