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
            var storedId: Long?=database.preferenceDao().getLongValue(workSpecId)
            var id:Int=0
            if(storedId!=null)
                // Stored longs outside the Int range are truncated by toInt.
                id=storedId.toInt()

            var nextId:Int
            // Example: a stored 5 returns 5 and stores 6, while a stored Int.MAX_VALUE returns it
            // and stores 0.
            if (id != Int.MAX_VALUE) nextId=id+1 else nextId=0

            database.preferenceDao().insertPreference(SystemIdInfo(workSpecId, nextId.toLong()))

            return id
        }


}
