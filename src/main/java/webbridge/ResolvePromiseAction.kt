/*
 * A function object that passes each promise id and result on to the owner's
 * resolvePromiseWithResult.
 */
package webbridge

class ResolvePromiseAction(private val owner: JsBridgeClient) : (String, String?) -> Unit {
    override fun invoke(promiseId: String, result: String?) {
        owner.resolvePromiseWithResult(promiseId, result)
    }
}
