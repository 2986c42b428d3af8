/*
 * Contract for adapters that list their command names and handle each command asynchronously by
 * callback id.
 */
package app.adapter

interface CommandHandler {
    suspend fun handle(command: String, callbackId: String, data: String)
    fun getCommands(): ArrayList<String>
}
