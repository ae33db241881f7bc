@file:JvmName("XmlTagsInCodeBlockKt")

package stardust.project.dom.inspections.content

import kotlin.text.Regex

const val cDataStart = "<![CDATA["
const val cDataEnd = "]]>"

// Splits a tag's text into its opening tag, its content and its closing tag
internal fun decompose(text: String) =
    Regex("(^<[^>]*>)([\\s\\S]*)(</[^>]*>$)").find(text)?.destructured
