/*
 * Holds the identifier that TopicLanguage passes to HTMLLanguage.
 */
@file:JvmName("TopicLanguageKt")

package com.intellij.writerside.nebula.filetype

const val TOPIC_LANGUAGE_ID = "WebHelpXML"
