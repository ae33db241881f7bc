/*
 * Extension checks that classify a language as a possible topic, OpenAPI, keymap or property-map
 * source.
 */
@file:JvmName("WrsLanguagesKt")

package com.intellij.writerside.nebula.filetype

import com.intellij.lang.Language
import com.intellij.lang.html.HTMLLanguage
import com.intellij.lang.xml.XMLLanguage
import org.intellij.plugins.markdown.lang.MarkdownLanguage

val Language.isWrsTopic: Boolean
    get() = when (this) {
        TopicLanguage -> true
        MarkdownLanguage.INSTANCE -> true
        XMLLanguage.INSTANCE -> true
        HTMLLanguage.INSTANCE -> true
        else -> false
    }

private val WRS_OPENAPI_MIME_TYPES = setOf("text/yaml", "text/yml", "text/x-yaml", "text/x-yml")

/**
 * True for the language with id JSON, or for any language whose MIME types include one of the YAML
 * types above, for example text/x-yaml.
 */
val Language.isOpenApi: Boolean get() = id == "JSON" || WRS_OPENAPI_MIME_TYPES.any { it in mimeTypes }

/**
 * Any XMLLanguage instance qualifies. The file content itself is not inspected.
 */
fun Language.mayBeWrsKeymap(): Boolean = this is XMLLanguage

fun Language.mayBeWrsPropmap(): Boolean = this is XMLLanguage
