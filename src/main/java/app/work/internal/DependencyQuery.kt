/*
 * readDependencies groups cursor rows into the map target. nextJobId runs InstanceIdComponent in a
 * transaction on the database target and returns its result as an Int. queryContent loads the
 * request's uri through the content resolver. Calling a method on an instance built around a
 * different target type throws ClassCastException at the cast.
 */
package app.work.internal

import android.database.Cursor
import androidx.work.impl.WorkDatabase
import app.content.ContentQuery
import app.content.ContentRequest
import app.content.ContentResolverHelper
import app.storage.DependencyDao

/**
 * Serves several callbacks; [target] holds a dependency map, a [WorkDatabase]
 * or a [ContentRequest], depending on the callback in use.
 */
public class DependencyQuery : DependencyDao.DependencyCallback, ContentQuery {
    @JvmField
    val target: Any?

    constructor(target: Any?) {
        this.target = target
    }

    constructor(workDatabase: WorkDatabase) {
        this.target = workDatabase
    }

    override fun readDependencies(obj: Any?): Any? {
        // Each row is read as an id in column 0 and a pair's two strings in columns 1 and 2; rows
        // sharing an id collect into one set under that key.
        var map = target as MutableMap<Long, MutableSet<DependencyDao.DependencyPair>?>
        var cursor: Cursor = obj as Cursor
        var defaultFormat = DependencyDao.DEFAULT_FORMAT
        while (cursor.moveToNext()) {
            var id = cursor.getLong(0)

            var dependentWorkSet: MutableSet<DependencyDao.DependencyPair>? = map.get(id)
            if (dependentWorkSet == null) {
                dependentWorkSet = HashSet()
                map.put(id, dependentWorkSet)
            }
            dependentWorkSet.add(DependencyDao.DependencyPair(cursor.getString(1), cursor.getString(2)))
        }
        // Results go only into the target map; the return value is always null.
        return null
    }

    public fun nextJobId(bound: Int): Int {
        var workDatabase: WorkDatabase = this.target as WorkDatabase
        // The transaction result is cast to Number and narrowed to an Int.
        return (workDatabase.runInTransaction(InstanceIdComponent(this, bound)) as Number).toInt()
    }

    override fun queryContent(): Any? {
        var contentRequest: ContentRequest = this.target as ContentRequest
        return ContentResolverHelper.load(ContentRequest.context.contentResolver, contentRequest.uri)
    }
}
