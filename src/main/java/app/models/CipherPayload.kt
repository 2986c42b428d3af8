/*
 * Parses a JSON string into cipher parameters: the iv, salt and ct fields are Base64 text decoded
 * to byte arrays, iter and ks are read as integers, and the CipherParams getters return these
 * values. A missing or malformed field makes construction throw.
 */
package app.models

import android.util.Base64
import org.json.JSONObject
import crypto.CipherParams

class CipherPayload (dataString: String) : CipherParams {
    private var iv: ByteArray
    private val salt: ByteArray
    private val ciphertext: ByteArray
    private val iterations: Int
    private val keySize: Int

    init {
        val obj = JSONObject(dataString)
        iv = Base64.decode(obj.getString("iv"), Base64.DEFAULT)
        salt = Base64.decode(obj.getString("salt"), Base64.DEFAULT)
        ciphertext = Base64.decode(obj.getString("ct"), Base64.DEFAULT)
        obj.getInt("v")
        iterations = obj.getInt("iter")
        keySize = obj.getInt("ks")
        obj.getInt("ts")
    }

    override fun getIterations() = iterations

    override fun getIv() = iv

    override fun getCiphertext() = ciphertext

    override fun getKeySize() = keySize

    override fun getSalt() = salt
}
