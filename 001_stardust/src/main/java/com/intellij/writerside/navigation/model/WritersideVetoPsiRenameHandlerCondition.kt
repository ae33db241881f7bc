/*
 * Returns true for identifier-like elements: the value of an attribute named id, or a token nested
 * in that value, in a topic-language or .md file. It also returns true for any leaf whose parent
 * is Markdown header content, and that case skips the file check.
 */
package com.intellij.writerside.navigation.model

import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlToken
import com.intellij.writerside.nebula.filetype.TopicLanguage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeaderContent

class WritersideVetoPsiRenameHandlerCondition : Condition<PsiElement> {
    override fun value(t: PsiElement?): Boolean = when (t) {
        null -> false
        else -> {
            val containingFile = t.containingFile ?: return false
            // A file counts as a topic either by its language or by a case-sensitive .md name
            // suffix.
            val isTopicFile = containingFile.language == TopicLanguage || containingFile.name.endsWith(".md")

            when (t) {
                is XmlAttributeValue -> {
                    if (!isTopicFile) false
                    else {
                        val attribute = t.parent as? XmlAttribute
                        attribute?.name == "id"
                    }
                }

                is XmlToken -> {
                    if (!isTopicFile) false
                    else {
                        // A token sits one level below the attribute value, so its grandparent is
                        // the element tested for the id attribute.
                        val attribute = t.parent?.parent as? XmlAttribute
                        attribute?.name == "id"
                    }
                }

                is LeafPsiElement -> t.parent is MarkdownHeaderContent
                else -> false
            }
        }
    }
}
