/*
 * Adapts imported Markdown for TGDP templates in two passes that edit the document and then commit
 * it. The first pass wraps brace blocks that are not attribute lists in parentheses. The second
 * pass runs only when template metadata is given, and turns relative links into absolute URIs
 * under TGDP_GITLAB_v120. adaptFile passes null metadata, so it runs only the first pass.
 */
package com.intellij.writerside.imports.markdown

import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.descendantsOfType
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import com.intellij.writerside.assets.templates.providers.tgdp.TGDPService
import java.net.URI
import java.net.URISyntaxException
import kotlin.io.path.relativeTo
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination
import org.jetbrains.annotations.ApiStatus
import stardust.project.HelpModule

@ApiStatus.Internal
class TGDPFilesImporter(settings: ImportSettings, helpModule: HelpModule? = null) :
    MdFilesImporter(settings, helpModule) {

    override fun adaptFile(file: MarkdownFile) = adaptFileForTGDPImport(file, null)

    companion object {
        fun adaptFileForTGDPImport(file: MarkdownFile, meta: TGDPService.TemplateMetadata?) {
            // Wrap curly-brace blocks that are not attribute lists in parentheses: "{text}" becomes "{(text)}"
            file.children.filter { it !is PsiWhiteSpace }.forEach { psiElement: PsiElement ->
                val text = psiElement.text
                // Matches a brace, at least one non-'}' character, then a brace, so "{}" is
                // skipped and "{a{b}" matches as one block.
                val value = "\\{[^}]+}".toRegex().findAll(text)
                var newText = text
                value.forEach { match ->
                    val matchText = match.value
                    // Attribute lists such as { width="100" } stay as they are.
                    if (!matchText.matchesAttributeBlockPattern()) {
                        // replace rewrites every copy at once, e.g. "{note} {note}" becomes
                        // "{(note)} {(note)}"; the second identical match then finds nothing left
                        // to wrap.
                        newText = newText.replace(matchText, "{(${matchText.drop(1).dropLast(1)})}")
                    }
                }
                if (newText != text) {
                    val document: Document? =
                        PsiDocumentManager.getInstance(file.project).getDocument(psiElement.containingFile)
                    // Replaces exactly the element's original span starting at its offset; without
                    // a document the element stays unchanged.
                    if (document != null) {
                        val startOffset = psiElement.textRange.startOffset
                        document.replaceString(startOffset, startOffset + text.length, newText)
                        PsiDocumentManager.getInstance(file.project).commitDocument(document)
                    }
                }
            }

            // Adapt links to TGDP topics
            if (meta != null) {
                val links = file.descendantsOfType<MarkdownLinkDestination>().toList()
                val document: Document? =
                    PsiDocumentManager.getInstance(file.project).getDocument(file)
                if (document != null && links.isNotEmpty()) {
                    // Going from last to first means each replacement only shifts text after the
                    // links still waiting, so their offsets stay valid; one commit follows all
                    // edits.
                    links.reversed().forEach { processLink(it, meta, document) }
                    PsiDocumentManager.getInstance(file.project).commitDocument(document)
                }
            }
        }

        // Needs one or more name="value" pairs with word or hyphen names, so {width=100} fails and
        // gets wrapped.
        private fun String.matchesAttributeBlockPattern() =
            """^\{\s*([\w-]+="[^"]*"\s*)+}$""".toRegex().matches(this.trim())

        private fun processLink(link: MarkdownLinkDestination, meta: TGDPService.TemplateMetadata, document: Document) {
            val targetUri = try {
                URI(link.text)
            } catch (e: URISyntaxException) {
                // Link text that is not a valid URI is left unchanged.
                return
            }
            if (targetUri.isAbsolute) return // Absolute links are kept as they are
            // A fragment-only link such as "#intro" has toString "#intro", so it is kept.
            if ("#${targetUri.rawFragment}" == targetUri.toString()) return // If the link is to an element in the same document

            // The template's path relative to the cache directory, with backslashes turned to
            // slashes, is resolved against the base first. The link is then resolved against that
            // file, so template "how-to/template.md" with link "guide.md" gives base +
            // "how-to/guide.md".
            val fullUrl =
                TGDP_GITLAB_v120.resolve(meta.templateFile.relativeTo(meta.cacheDir).toString().replace("\\", "/"))
                    .resolve(targetUri)

            document.replaceString(link.startOffset, link.endOffset, fullUrl.toString())
        }
    }
}
