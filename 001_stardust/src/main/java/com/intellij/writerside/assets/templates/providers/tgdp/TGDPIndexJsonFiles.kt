/*
 * Groups the five file references of an index entry, each a nullable string read by Jackson from
 * its same-named JSON key.
 */
package com.intellij.writerside.assets.templates.providers.tgdp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Keys beyond these five are ignored.
 */
@Suppress("PropertyName")
@JsonIgnoreProperties(ignoreUnknown = true)
data class TGDPIndexJsonFiles (
    @JsonProperty("template")
    val template: String?,

    @JsonProperty("guide")
    val guide: String?,

    @JsonProperty("resources")
    val resources: String?,

    @JsonProperty("process")
    val process: String?,

    @JsonProperty("example")
    val example: String?,
)
