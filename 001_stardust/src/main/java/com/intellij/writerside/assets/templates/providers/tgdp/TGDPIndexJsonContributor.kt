/*
 * Holds one contributor record read from index JSON by Jackson: name, id and a list of roles.
 */
package com.intellij.writerside.assets.templates.providers.tgdp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored, and absent keys leave fields null.
 */
@Suppress("PropertyName")
@JsonIgnoreProperties(ignoreUnknown = true)
data class TGDPIndexJsonContributor (
    @JsonProperty("name")
    val name: String?,

    @JsonProperty("id")
    val id: String?,

    @JsonProperty("roles")
    val roles: List<String>?,
)
