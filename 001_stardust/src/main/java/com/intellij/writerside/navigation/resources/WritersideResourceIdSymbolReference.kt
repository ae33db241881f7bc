/*
 * Resolves a resource id in a named module to the id attribute value of its declaration in that
 * module's resource list. Each missing step ends in an empty result: an unknown module, a resource
 * list whose root is not an RListRootTag, no matching declaration, or no id attribute value.
 */
package com.intellij.writerside.navigation.resources

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.util.TextRange
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.navigation.id.WritersideIdSymbol
import com.intellij.writerside.navigation.id.WritersideXmlIdSymbol
import com.intellij.writerside.navigation.model.WritersidePsiSymbolReference
import com.intellij.writerside.nebula.services.withNebula
import nebula.core.config.resources.RListRootTag

class WritersideResourceIdSymbolReference(
    element: PsiExternalReferenceHost,
    rangeInElement: TextRange? = null,
    val moduleName: String,
    val resourceId: String,
) : WritersidePsiSymbolReference(element, rangeInElement) {
    override fun resolveReference(): Collection<WritersideIdSymbol> =
        element.project.withNebula { nebula ->
            val alienModule = nebula.findModuleByName(moduleName) ?: return@withNebula emptyList()

            val rListRoot = alienModule.resourcesList.root as? RListRootTag
                ?: return@withNebula emptyList()

            val res = rListRoot.findResourceDeclaration(resourceId)
                ?: return@withNebula emptyList()

            val idAttribute = (res.baseElement as? XmlTag)?.getAttribute("id")
            val valueElement = idAttribute?.valueElement ?: return@withNebula emptyList()

            val file = valueElement.containingFile
            // This is the value's range in the declaring file without the quotes, so navigation
            // lands on the id text itself and not on the referencing tag.
            val textRange = valueElement.valueTextRange

            return@withNebula listOf(WritersideXmlIdSymbol(file = file, range = textRange, text = resourceId))
        }
}
