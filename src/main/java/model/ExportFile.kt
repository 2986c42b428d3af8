/*
 * An exported file's text content, with the name and MIME type it is saved under.
 */
package model

data class ExportFile(val content: String, val fileName: String, val mimeType: String)
