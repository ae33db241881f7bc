/*
 * Registers the topic language as an HTML dialect that has its own identifier.
 */
package com.intellij.writerside.nebula.filetype

import com.intellij.lang.html.HTMLLanguage

object TopicLanguage : HTMLLanguage(HTMLLanguage.INSTANCE, TOPIC_LANGUAGE_ID)
