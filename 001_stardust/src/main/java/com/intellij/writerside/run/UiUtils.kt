/*
 * Renders a string as escaped bold text wrapped in html.
 */
package com.intellij.writerside.run

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.HtmlChunk

@NlsSafe
internal fun String.bold() = HtmlChunk.text(this).bold().wrapWith(HtmlChunk.html()).toString()
