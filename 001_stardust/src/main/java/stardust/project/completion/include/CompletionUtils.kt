/*
 * Helpers for the include contributors: one reads the current file's product id, the other adds an
 * id as a completion item.
 */
package stardust.project.completion.include

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import stardust.ui.icons.StardustIcons

fun XmlTag.getCurrentProductId(): String? {
    // A tag without a file, or a non-XML file, no root tag or no id attribute, gives null.
    if (containingFile == null) return null
    return (containingFile as? XmlFile)?.rootTag?.getAttributeValue("id")
}

/**
 * The true passed to withTypeText shows the description grayed out.
 */
fun CompletionResultSet.addLookupById(id: String, descr: String) {
    addElement(LookupElementBuilder.create(id)
            .withIcon(StardustIcons.Anchor)
            .withTypeText(descr, true))
}
