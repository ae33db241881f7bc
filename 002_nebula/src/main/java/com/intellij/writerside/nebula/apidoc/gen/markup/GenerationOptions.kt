/*
 * Holds markup generation settings; every field except apiModelId has a default.
 */
package com.intellij.writerside.nebula.apidoc.gen.markup

import nebula.core.project.HelpModule

data class GenerationOptions(
    val depth: Int? = null,
    val apiModelId: String?,
    val displayObjects: Boolean = false,
    val module: HelpModule? = null,
    val product: String? = null,
)
