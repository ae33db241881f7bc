/*
 * Registers basic completion for Markdown image paths: at any element inside a link destination
 * that sits inside an image, two providers are attached with the same pattern, so each adds its
 * own suggestions at the same caret positions.
 */
package stardust.project.completion.markdown

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownImage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination
import stardust.project.completion.ImagePathComponentCompletionProvider
import stardust.project.completion.ImagePathFileNameCompletionProvider

class MarkdownImagePathCompletionContributor : CompletionContributor() {
    init {
        extend(
            CompletionType.BASIC,
            PlatformPatterns.psiElement()
                .inside(
                    PlatformPatterns.psiElement(MarkdownLinkDestination::class.java)
                        .inside(MarkdownImage::class.java)
                ),
            ImagePathComponentCompletionProvider()
        )
        // Same pattern as the first registration, so both providers run for every matching
        // position and neither replaces the other.
        extend(
            CompletionType.BASIC,
            PlatformPatterns.psiElement()
                .inside(
                    PlatformPatterns.psiElement(MarkdownLinkDestination::class.java)
                        .inside(MarkdownImage::class.java)
                ),
            ImagePathFileNameCompletionProvider()
        )
    }
}
