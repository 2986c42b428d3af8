package com.elrilio.shared.autofill.capture

import kotlinx.serialization.Serializable

@Serializable
data class FillRequestSerializable(
    val windows: List<ViewNode>,
)
