/*
 * A function object that passes each call on to the owner's rejectPromise.
 */
package webbridge

class RejectPromiseAction(private val owner: JsBridgeClient) : (String, String?) -> Unit {
    override fun invoke(promiseId: String, message: String?) {
        owner.rejectPromise(promiseId, message)
    }
}
