/*
 * A WebChromeClient that holds the ChromeHandler supplying its activity.
 */
package helpers

import android.webkit.WebChromeClient

class WebChromeClientImpl(val handler: ChromeHandler) : WebChromeClient()
