/*
 * Reads a release tag's name and message from JSON via Jackson, visible only within its module.
 */
package com.intellij.writerside.assets.templates.providers.tgdp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.openapi.util.NlsSafe

/**
 * Extra keys are ignored, and both strings are marked NlsSafe to be shown as is.
 */
@Suppress("PropertyName")
@JsonIgnoreProperties(ignoreUnknown = true)
internal data class TGDPReleaseTag (
    @JsonProperty("name")
    @NlsSafe
    val name: String?,

    @JsonProperty("message")
    @NlsSafe
    val message: String?,
)
