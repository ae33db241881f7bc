/*
 * Pairs user-visible link text and an optional tooltip with its target Link.
 */
package com.intellij.writerside.nebula.apidoc.gen.frontend

import org.jetbrains.annotations.Nls

data class StaticLink(
    @Nls val text: String,
    @Nls val tooltip: String?,
    val linkProxy: Link
)
