/*
 * Colours Flexmark attribute blocks in Markdown files. collectInformation walks every attribute
 * node and records (range, colour key) pairs in a new AnnotationsConsumer, in source order:
 * opening brace, then each attribute's name, separator, quotes and value, then closing brace.
 * doAnnotate hands the consumer on unchanged, and apply turns each recorded pair into a silent
 * INFORMATION annotation that carries only the colour.
 */
package stardust.project.highlighting

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.writerside.nebula.markdown.getFlexmarkAttributesNodes
import com.vladsch.flexmark.ext.attributes.AttributeNode
import com.vladsch.flexmark.ext.attributes.AttributesNode
import com.vladsch.flexmark.util.sequence.BasedSequence
import nebula.util.toTextRange
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import stardust.project.highlighting.FlexmarkAttributesColors.FLEXMARK_ATTRIBUTES_BRACES
import stardust.project.highlighting.FlexmarkAttributesColors.FLEXMARK_ATTRIBUTE_NAME
import stardust.project.highlighting.FlexmarkAttributesColors.FLEXMARK_ATTRIBUTE_QUOTES
import stardust.project.highlighting.FlexmarkAttributesColors.FLEXMARK_ATTRIBUTE_SEPARATOR
import stardust.project.highlighting.FlexmarkAttributesColors.FLEXMARK_ATTRIBUTE_VALUE

class FlexmarkAttributesExternalAnnotator :
    ExternalAnnotator<FlexmarkAttributesExternalAnnotator.AnnotationsConsumer, FlexmarkAttributesExternalAnnotator.AnnotationsConsumer>() {
    override fun collectInformation(file: PsiFile): AnnotationsConsumer? {
        // Returning null for any other file type leaves nothing to annotate.
        if (file !is MarkdownFile) return null

        return AnnotationsConsumer().also { info ->
            file.getFlexmarkAttributesNodes().forEach { attributesNode ->
                collectHighlights(attributesNode, info)
            }
        }
    }

    private fun collectHighlights(attributesNode: AttributesNode, info: AnnotationsConsumer) {
        // For {title="x"}, the ranges recorded in order are {, title, =, ", x, " and }, each with
        // its key.
        info.addIfNotEmpty(
                attributesNode.openingMarker, // {
                FLEXMARK_ATTRIBUTES_BRACES
        )

        attributesNode.children.forEach {
            if (it is AttributeNode) {
                info.addIfNotEmpty(
                        it.name,
                        if (it.isImplicitName) FLEXMARK_ATTRIBUTE_VALUE
                        else FLEXMARK_ATTRIBUTE_NAME
                )

                // Any of these parts can be missing, for example the quotes around an unquoted
                // value; addIfNotEmpty drops those.
                info.addIfNotEmpty(it.attributeSeparator, FLEXMARK_ATTRIBUTE_SEPARATOR)
                info.addIfNotEmpty(it.openingMarker, FLEXMARK_ATTRIBUTE_QUOTES)
                info.addIfNotEmpty(it.value, FLEXMARK_ATTRIBUTE_VALUE)
                info.addIfNotEmpty(it.closingMarker, FLEXMARK_ATTRIBUTE_QUOTES)
            }
        }

        info.addIfNotEmpty(
                attributesNode.closingMarker, // }
                FLEXMARK_ATTRIBUTES_BRACES
        )
    }

    /**
     * Skips a null sequence, a sequence with no source range and an empty range, so only visible
     * text gets a colour. The range comes from the sequence's source range, so it is measured in
     * the file's own offsets.
     */
    private fun AnnotationsConsumer.addIfNotEmpty(
            sequence: BasedSequence?,
            textAttributesKey: TextAttributesKey
    ) {
        if (sequence == null) return

        val textRange = sequence.sourceRange?.toTextRange() ?: return
        if (textRange.isEmpty) return

        infos.add(textRange to textAttributesKey)
    }

    /**
     * All the work happens in collectInformation; this step only passes the result through.
     */
    override fun doAnnotate(collectedInfo: AnnotationsConsumer?) = collectedInfo

    override fun apply(file: PsiFile, annotationResult: AnnotationsConsumer?, holder: AnnotationHolder) {
        annotationResult?.apply(holder)
    }

    /**
     * Holds the pairs in the order they were added. apply makes one annotation for each pair and
     * does not remove duplicates.
     */
    class AnnotationsConsumer {
        val infos: MutableList<Pair<TextRange, TextAttributesKey>> = mutableListOf()

        fun apply(holder: AnnotationHolder) {
            infos.forEach { (range, key) ->
                holder.newSilentAnnotation(HighlightSeverity.INFORMATION)
                        .range(range)
                        .textAttributes(key)
                        .create()
            }
        }
    }
}
