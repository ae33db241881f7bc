/*
 * Holds one index JSON entry read by Jackson, nesting contributor records and a file set beside
 * plain text fields.
 */
package com.intellij.writerside.assets.templates.providers.tgdp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.openapi.util.NlsSafe

/**
 * Missing keys yield null and extra keys are ignored; the JSON key last_updated fills lastUpdated.
 */
@Suppress("PropertyName")
@JsonIgnoreProperties(ignoreUnknown = true)
data class TGDPIndexJsonEntry (
    @JsonProperty("name")
    @NlsSafe
    val name: String?,

    @JsonProperty("summary")
    val summary: String?,

    @JsonProperty("last_updated")
    val lastUpdated: String?,

    @JsonProperty("contributors")
    val contributors: List<TGDPIndexJsonContributor>?,

    @JsonProperty("files")
    val files: TGDPIndexJsonFiles?,

    @JsonProperty("packs")
    val packs: List<String>?,
)
