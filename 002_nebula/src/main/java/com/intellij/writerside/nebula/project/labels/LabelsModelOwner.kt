/*
 * Owns the labels.list model root for a help module and exposes its label definitions per context.
 * CLASS_MAP makes both primary and secondary label tags build LabelDefinition elements. getLabels
 * indexes the root's LabelDefinition children by id.
 */
package com.intellij.writerside.nebula.project.labels

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.project.HelpModule

class LabelsModelOwner(helpModule: HelpModule) :
    ModelRootOwner<ModelTagElement>(helpModule, LABELS_LIST) {

    override fun getAdditionalElementProviders():
            Map<String?, ElementProvider<XmlTag?, out ModelTagElement?>?> =
        CLASS_MAP

    /**
     * If the context has no root, this returns an empty map. When ids repeat, the first child
     * wins: for children a, b, a, the result is a mapped to the first a and b mapped to b.
     */
    fun getLabels(contextId: String): Map<String, LabelDefinition> =
        getRoot(contextId)
            ?.getChildren(LabelDefinition::class.java)
            ?.groupBy { it.id }
            ?.filter { it.value.isNotEmpty() }
            ?.map { it.key to it.value.first() }
            ?.toMap() ?: emptyMap()

    /**
     * The list keeps the map's insertion order, which is the order in which each id first appears.
     */
    fun getLabelsAsList(contextId: String): List<LabelDefinition> =
        getLabels(contextId).values.toList()

    /**
     * Both hooks default to visitElement, so a subclass overrides only the label kind it handles.
     */
    abstract class LabelDefinitionVisitor : ModelVisitor() {
        open fun visitPrimaryLabelDefinition(element: LabelDefinition) {
            visitElement(element)
        }

        open fun visitSecondaryLabelDefinition(element: LabelDefinition) {
            visitElement(element)

        }
    }

    companion object {
        const val LABELS_LIST: String = "labels.list"

        private val CLASS_MAP: Map<String?, ElementProvider<XmlTag?, LabelDefinition>?> =
            mapOf(
                Label.PRIMARY_LABEL to ElementProvider(::LabelDefinition),
                Label.SECONDARY_LABEL to ElementProvider(::LabelDefinition)
            )
    }
}
