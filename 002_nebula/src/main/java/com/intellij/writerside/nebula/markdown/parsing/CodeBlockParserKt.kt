/*
 * Treats a line indented four or more columns as native Markdown indented code, which XML
 * code-block detection then skips.
 */
@file:JvmName("CodeBlockParserKt")

package com.intellij.writerside.nebula.markdown.parsing

import com.vladsch.flexmark.parser.block.ParserState

private const val INDENTED_NATIVE_CODE_MD = 4

internal fun ParserState.isIndentedNativeMarkdownCode(): Boolean {
    return this.indent >= INDENTED_NATIVE_CODE_MD
}
