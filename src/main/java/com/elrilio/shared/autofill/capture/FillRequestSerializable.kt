/*
 * Serializable wrapper holding the windows as a list of ViewNodeSerializable.
 */
package com.elrilio.shared.autofill.capture

import autofill.capture.ViewNodeSerializable
import kotlinx.serialization.Serializable

@Serializable
data class FillRequestSerializable(
    val windows: List<ViewNodeSerializable>,
)
