package webbridge

import org.json.JSONObject

/** Writes a value handed to the web app as a JavaScript literal: a quoted string, or null. */
object JsValueEncoder {
    fun encode(value: String?): String = if (value == null) "null" else JSONObject.quote(value)
}
