/*
 * Builds the model of the fixed ignore-capitalization-list.xml file, rooted at an IgnoreForMode
 * element. Seven tag names are mapped to element constructors in a lazily built map, which the
 * owner returns as its extra providers. A matching visitor offers one hook per element type, and
 * each hook defaults to visitTagElement.
 */
package nebula.core.content.ignore

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.project.HelpModule
import org.jetbrains.annotations.NonNls

/**
 * This class contains model elements of the `ignore-capitalization-list.xml` file.
 */
class IgnoreCapsModelOwner(helpModule: HelpModule) :
        ModelRootOwner<IgnoreForMode>(helpModule, IGNORE_CAPS_LIST) {
    /**
     * Visitor of the `ignore-capitalization-list.xml` model.
     */
    abstract class IgnoreCapsModelVisitor : ModelVisitor() {
        /**
         * Every hook here falls back to the generic tag visit, so a visitor that overrides only
         * some hooks still walks the other elements as plain tags.
         */
        open fun visitIgnoreAll(element: IgnoreAll) {
            visitTagElement(element)
        }

        open fun visitIgnoreForMode(element: IgnoreForMode) {
            visitTagElement(element)
        }

        open fun visitIgnoreItem(element: IgnoreItem) {
            visitTagElement(element)
        }

        open fun visitIgnoreLower(element: IgnoreLower) {
            visitTagElement(element)
        }

        open fun visitIgnoreSentence(element: IgnoreSentence) {
            visitTagElement(element)
        }

        open fun visitIgnoreTitle(element: IgnoreTitle) {
            visitTagElement(element)
        }

        open fun visitIgnoreUpper(element: IgnoreUpper) {
            visitTagElement(element)
        }
    }

    /**
     * Returns the same shared map instance on every call.
     */
    override fun getAdditionalElementProviders(): Map<String, ElementProvider<XmlTag, out ModelTagElement>>
        = CLASS_MAP

    companion object {
        /**
         * Passed to the base constructor as the source path, so every owner instance uses this one
         * file name.
         */
        @NonNls
        const val IGNORE_CAPS_LIST = "ignore-capitalization-list.xml"

        /**
         * Built on first access and cached afterwards. Keys are XML tag names such as item or
         * ignore-for-mode, and each value wraps the matching element constructor.
         */
        private val CLASS_MAP: Map<String, ElementProvider<XmlTag, out ModelTagElement>> by lazy {
            mapOf("item" to ElementProvider<XmlTag, IgnoreItem>(::IgnoreItem),
                    "lower" to ElementProvider<XmlTag, IgnoreLower>(::IgnoreLower),
                    "upper" to ElementProvider<XmlTag, IgnoreUpper>(::IgnoreUpper),
                    "title" to ElementProvider<XmlTag, IgnoreTitle>(::IgnoreTitle),
                    "sentence" to ElementProvider<XmlTag, IgnoreSentence>(::IgnoreSentence),
                    "all" to ElementProvider<XmlTag, IgnoreAll>(::IgnoreAll),
                    "ignore-for-mode" to ElementProvider<XmlTag, IgnoreForMode>(::IgnoreForMode))
        }
    }
}
