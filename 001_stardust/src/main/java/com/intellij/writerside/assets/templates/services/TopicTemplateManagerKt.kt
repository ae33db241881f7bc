/*
 * Turns a template preview path into an address on the IDE's built-in local web server, with a
 * theme parameter following the editor's dark or light scheme.
 */
@file:JvmName("TopicTemplateManagerKt")

package com.intellij.writerside.assets.templates.services

import com.intellij.openapi.editor.colors.EditorColorsManager
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.builtInWebServer.BuiltInServerOptions

@ApiStatus.Internal
@ApiStatus.Experimental
fun wrapTemplatePreviewUrlForBrowser(url: String): String {
    val serverUrlComponent = "http://localhost:${BuiltInServerOptions.getInstance().effectiveBuiltInServerPort}"
    val themeQueryParameter = if (EditorColorsManager.getInstance().isDarkEditor) "theme=dark" else "theme=light"
    // Paths from generateUrl already begin with a slash, so none is added here.
    return "${serverUrlComponent}${url}?${themeQueryParameter}"
}
