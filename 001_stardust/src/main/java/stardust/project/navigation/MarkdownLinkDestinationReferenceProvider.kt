/*
 * Supplies references for Markdown link destinations that sit inside a module known to the Nebula
 * solution, and collectReferences picks at most one reference kind per destination. A bare "#"
 * after a root-declaration marker points to its own file. Text that becomes an external link after
 * variable interpolation yields a WebReference. Otherwise, an inline link not preceded by the
 * negation mark yields an article reference over the file-name range of the raw text.
 * Interpolation uses the article element that the position mapping ties to the link's offset,
 * falling back to the article root.
 */
package stardust.project.navigation

import com.intellij.openapi.paths.WebReference
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.markdown.positions.PositionMapping
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper
import com.intellij.writerside.nebula.services.withNebula
import com.intellij.writerside.util.resolveArticleIdReferenceToPsiFile
import com.vladsch.flexmark.ast.Link
import nebula.core.config.variables.ValueUtils
import nebula.core.project.HelpModule
import nebula.util.parseElementReferenceText
import nebula.util.readActionIfNeeded
import nebula.util.Utils
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination
import stardust.util.findPrecedingSiblingWithText
import stardust.util.toPsiReferenceArray

class MarkdownLinkDestinationReferenceProvider : PsiReferenceProvider() {

    /**
     * Returns an empty array when the element is not a destination or no module owns it; otherwise
     * returns whatever collectReferences builds, possibly empty.
     */
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        return if (element is MarkdownLinkDestination) {
            val project = element.project
            project.withNebula { solution ->
                val module = solution.findModuleForPsiElement(element)
                if (module != null) {
                    return@withNebula collectReferences(solution, module, element).toPsiReferenceArray()
                } else {
                    PsiReference.EMPTY_ARRAY
                }
            }
        } else {
            PsiReference.EMPTY_ARRAY
        }
    }

    private fun collectReferences(
        solution: NebulaHelpSolutionWrapper,
        module: HelpModule,
        link: MarkdownLinkDestination,
    ): List<PsiReference> {

        // The root check runs before any interpolation, so a "#" destination after the marker
        // never reaches the external-link or article paths.
        val rootDeclaration = findPrecedingSiblingWithText(link, ROOT_DECLARATION_MARKER)
        if (rootDeclaration != null && link.text == "#") {
            return listOf(MarkdownLinkRootReference(link))
        }

        // The raw text is kept because the file-name range handed to the article reference must
        // index into the element's own text, not into the expanded string.
        val linkTextRaw = link.text
        val linkText = interpolatedText(link, solution, module)

        // The check uses the interpolated text, so a variable that expands to a URL becomes a
        // WebReference carrying the expanded URL.
        if (Utils.isExternalLink(linkText)) {
            return listOf(WebReference(link, linkText))
        }

        // Only destinations with a preceding "(" sibling, that is inline-style links, can produce
        // article references; without one the result is empty.
        val parenthesis = findPrecedingSiblingWithText(link, "(")

        parenthesis?.let { openingRound ->
            link.parent?.let { parent ->
                // A link preceded by the negation mark is an image, not an article reference
                val prevElementIsString = PsiTreeUtil.prevVisibleLeaf(parent)?.let {
                    it.text == Utils.NEGATION
                } == true

                if (!prevElementIsString) {

                    // A missing parsed reference, file name or file-name range each yields an
                    // empty list, so a partial reference is never created.
                    val ref = parseElementReferenceText(linkTextRaw) ?: return emptyList()

                    val fileName = ref.fileName?.let {
                        // The file name is expanded on its own while its range still comes from
                        // the raw text, so highlighting covers the written name and resolution
                        // uses the expanded one.
                        interpolateInLinkContext(link, it, solution, module)
                    } ?: return emptyList()
                    val fileNameRange = ref.fileNameRange ?: return emptyList()

                    // The module name and the expanded file name are stored so that resolve() can
                    // look the article up later without parsing again.
                    return listOf(MarkdownLinkArticleReference(link, fileNameRange, module.name, fileName))
                }
            }
        }

        return emptyList()
    }

    /**
     * Common base for both link references; a null range leaves the choice of range to
     * PsiReferenceBase, and soft=false means an unresolved reference is not treated as soft.
     */
    abstract class MarkdownLinkReference(
        link: MarkdownLinkDestination,
        rangeInLink: TextRange? = null,
        soft: Boolean = false,
    ) : PsiReferenceBase<MarkdownLinkDestination>(link, rangeInLink, soft), StardustContentReference

    class MarkdownLinkRootReference(
        element: MarkdownLinkDestination,
    ) : MarkdownLinkReference(element) {

        /**
         * Resolves to the file that contains the link, so a root "#" navigates to its own
         * document.
         */
        override fun resolve(): PsiElement? {
            return element.containingFile
        }
    }

    class MarkdownLinkArticleReference(
        link: MarkdownLinkDestination,
        rangeInLink: TextRange,
        private val myModuleName: String,
        private val myFileName: String,
    ) : MarkdownLinkReference(
        link,
        rangeInLink,
        soft = false,
    ) {

        /**
         * Lookup runs on every resolve call rather than being cached, using the stored module and
         * file names with the link element as context.
         */
        override fun resolve(): PsiElement? {
            return element.project.withNebula {
                it.resolveArticleIdReferenceToPsiFile(
                    myFileName,
                    myModuleName,
                    element,
                )
            }
        }
    }

    companion object {

        /**
         * Sibling text that marks a root declaration; only when it precedes a "#" destination is a
         * root reference produced.
         */
        private const val ROOT_DECLARATION_MARKER = "[//]"
        private val MARKDOWN_FLEXMARK_ATTRIBUTE_NAMES = setOf("preview-src", "dark-src")

        private fun interpolateInLinkContext(
            link: MarkdownLinkDestination,
            text: String,
            solution: NebulaHelpSolutionWrapper,
            module: HelpModule,
        ): String {

            // Text without variable references is returned unchanged, which skips the article and
            // position-mapping lookups entirely.
            if (!ValueUtils.hasVariableReferences(text)) return text

            val article = solution.findArticle(module.name, link.containingFile.name)
            val positionMapping: PositionMapping? = solution.findOriginalMarkdown(link)?.positionMapping
            // Takes the first index of a flexmark Link node found at the link's text offset in the
            // original Markdown; this is null when no position mapping exists.
            val tagIndex = positionMapping?.findIndexesByOffsetAndNodeClass(link.textOffset, Link::class.java)
                ?.firstOrNull()
            val root = article?.root
            // Looks for the first article element whose property matches tagIndex, falling back to
            // the article root; with no article this is null and the text is returned as written.
            val referrersOrigin = readActionIfNeeded {
                (tagIndex?.let { root?.findFirstElementByPredicate { it.getProperty("Ñ") == tagIndex } })
                    ?: root
            }
            // A null interpolation result falls back to the input text, so callers always receive
            // a string.
            val interpolatedText = referrersOrigin?.interpolateString(text)?.result
            return interpolatedText ?: text
        }

        private fun interpolatedText(
            link: MarkdownLinkDestination,
            solution: NebulaHelpSolutionWrapper,
            module: HelpModule,
        ): String {

            return link.text.let { text ->
                interpolateInLinkContext(link, text, solution, module)
            }
        }
    }
}
