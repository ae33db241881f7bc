/*
 * Registers the resource-file component provider for basic completion in two places: the src value
 * pattern on resource built by PsiRefUtil, and the file attribute of resource tags in r.list
 * files.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.XmlPatterns
import stardust.util.PsiRefUtil

class ResourceFileCompletionContributor : CompletionContributor() {
    init {
        extend(
            CompletionType.BASIC,
            PsiRefUtil.patternForValueOf("src", "resource", true),
            ResourceFileComponentCompletionProvider()
        )
        // Matches the token in a file attribute value of a resource tag, only inside files named
        // r.list.
        extend(
            CompletionType.BASIC,
            PlatformPatterns.psiElement()
                .withParent(XmlPatterns.xmlAttributeValue().withParent(XmlPatterns.xmlAttribute("file").withParent(XmlPatterns.xmlTag().withLocalName("resource"))))
                .inFile(XmlPatterns.xmlFile().withName("r.list")),
            ResourceFileComponentCompletionProvider(),
        )
    }
}
