/*
 * Serializes work on a named lock file in two layers. Threads of this process contend for a
 * ReentrantLock shared per absolute file path, and processes can also contend for a FileChannel
 * lock on that file. Each acquire must be paired with a release on the same thread, because
 * release closes the channel and unlocks the thread lock.
 */
package app.filelock

import android.annotation.SuppressLint
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class CrossProcessLock(name: String, directory: File, private val exclusive: Boolean) {
    var mChannel: FileChannel? = null
    val mFile: File = File(directory, "$name.lck")
    @SuppressLint("SyntheticAccessor")
    val mThreadLock: Lock

    // Takes the in-process lock and, when processLock is set, also a file lock shared between processes.
    fun acquire(processLock: Boolean) {
        mThreadLock.lock()
        if (processLock) {
            try {
                mFile.parentFile?.mkdirs()
                val channel = FileOutputStream(mFile).channel
                // Blocks until no other process holds a lock on the file. On IOException the
                // thread lock stays held, so release must still be called.
                channel.lock()
                mChannel = channel
            } catch (e: IOException) {
                mChannel = null
            }
        }
    }

    fun release() {
        try {
            mChannel?.close()
        } catch (ignored: IOException) {
        }
        mThreadLock.unlock()
    }

    init {
        val key: String = mFile.absolutePath
        // Instances with the same directory and name get the same ReentrantLock, so their threads
        // exclude one another within this process.
        mThreadLock = synchronized(FILE_LOCKS) {
            var lock: Lock? = FILE_LOCKS[key]
            if (lock == null) {
                lock = ReentrantLock()
                FILE_LOCKS.put(key, lock)
            }
            lock
        }
    }

    companion object {
        // one thread lock per lock file path, shared by all instances
        private val FILE_LOCKS = HashMap<String, Lock>()
    }
}
