/*
 * Wraps one primary-label or secondary-label XML tag as a model element and reads its attributes
 * lazily. Each property is computed on first access and then cached, so any problem it records is
 * added at most once per element. A missing name or short-name, or an unknown color, records a
 * config problem and falls back to an empty string or null. isFilled combines these results to
 * decide whether the label is complete.
 */
package com.intellij.writerside.nebula.project.labels

import com.intellij.psi.xml.XmlTag
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.config.product.ProductProfile
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.interpolateRecursivelyNoCaps

class LabelDefinition(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag
) :
    ModelTagElement(owner, parent, product, baseElement) {

    val name: String by lazy {
        getProperty("name")?.trim() ?: run {
            addError(
                RuntimeProblem.fromTemplate(ProblemId.Config.CNF021, this)
            )
            ""
        }
    }

    val hrefProperty: String? by lazy { getProperty("href") }

    val currentProduct: ProductProfile? by lazy {
        owner.helpSolution.currentProduct
    }

    /**
     * isFilled reads this only for primary labels, so checking a secondary label never records
     * CNF022.
     */
    val shortName by lazy {
        getProperty("short-name")?.trim() ?: run {
            addError(
                RuntimeProblem.fromTemplate(
                    ProblemId.Config.CNF022, this
                )
            )
            ""
        }
    }

    val description: String? by lazy {
        interpolateRecursivelyNoCaps().trim()
    }

    /**
     * Compares the tag's element name with each Type; first throws NoSuchElementException if none
     * matches.
     */
    val type: Label.Type by lazy {
        Label.Type.entries.first { it.elementName == elementName }
    }

    /**
     * A missing color attribute yields null with no error. A value must equal a Color string
     * exactly, without case folding or trimming, so "Blue" records CNF024 with that text and also
     * yields null.
     */
    val color: Color? by lazy {
        getProperty("color")?.let { colorName ->
            Color.entries
                .firstOrNull { it.value == colorName }
                ?: run {
                    addError(
                        RuntimeProblem.fromTemplate(
                            ProblemId.Config.CNF024, this,
                            colorName
                        )
                    )
                    null
                }
        }
    }

    /**
     * Because name and short-name are trimmed, whitespace-only values count as empty. For example,
     * a primary label with name "Beta" and a blank short-name gives false, while the same tag as a
     * secondary label gives true.
     */
    fun isFilled(): Boolean = isWithRealId()
            && name != ""
            && if (type == Label.Type.PRIMARY_LABEL) shortName != "" else true

    companion object {
        const val REF_ATTR: String = "ref"

        const val PRIMARY_LABEL = "primary-label"
        const val SECONDARY_LABEL = "secondary-label"
    }
}
