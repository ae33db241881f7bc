/*
 * Finds label usages of one type among a holder's child elements and picks the first primary one.
 */
package nebula.core.content.article.tags

import com.intellij.writerside.nebula.project.labels.Label
import nebula.core.model.ModelTagElement

/**
 * The receiver must be a ModelTagElement, and matching children must be LabelUsage, or the casts
 * throw.
 */
fun CommercialLabelHolder.getLabelsOfType(type: Label.Type) = (this as ModelTagElement)
  .getChildElementsByName(type.elementName)
  .map { it as LabelUsage }
  .filter { it.exists && it.definition!!.type == type }

fun CommercialLabelHolder.getPrimaryLabel() = getLabelsOfType(Label.Type.PRIMARY_LABEL).firstOrNull()
