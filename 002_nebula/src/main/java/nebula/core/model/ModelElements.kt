/*
 * Extension functions on the model element types that map model elements back to source positions
 * and nearby identifiers. A location comes from one of three places: a tag's own start position,
 * the end of the preceding tag sibling (or the start of the parent's children), or a text range
 * turned into line and column through the PSI document. Inclusion chains add one location for each
 * entry of the inclusion path. Several entry points run their work through a read-action helper
 * when one is needed. The file also defines the set of inline formatting tag names and a
 * closest-id lookup that checks siblings first and the parent last.
 */
package nebula.core.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.LineColumn
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.writerside.nebula.apidoc.helpers.syntheticSafeLocation
import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import com.intellij.writerside.nebula.markdown.positions.OffsetAttributes
import nebula.util.fastReadActionIfNeeded
import nebula.util.readActionIfNeeded

/**
 * Membership checks against this set are exact and case-sensitive string matches.
 */
@get:JvmName("INLINE_FORMATTING_ELEMENTS")
val INLINE_FORMATTING_ELEMENTS = setOf(
    "property",
    "shortcut",
    "emphasis",
    "i",
    "control",
    "b",
    "format",
    "tooltip",
    "code",
    "s",
    "u",
    "sub",
    "sup",
    "path",
    "ui-path"
)

@JvmName("findOffsetInMarkdown")
fun ModelTagElement.findOffsetInMarkdown(): OffsetAttributes? {
    // Yields null when there is no base element or no original Markdown is found for it.
    return baseElement
        ?.let { TransformedMarkdown.findOriginalMarkdown(it) }
        ?.findOffsetAttributes(this)
}

/**
 * Tries to find [PsiFile], corresponding to [ModelTagElement.baseElement]:
 * the original Markdown file if there is one, otherwise the file containing the base element.
 */
val ModelTagElement.originalPsiFile: PsiFile?
    get() = baseElement?.let { TransformedMarkdown.findOriginalMarkdownFile(it) }
        ?: baseElement?.containingFile

/**
 * Function form of [originalPsiFile], the form most callers use.
 */
@JvmName("findOriginalPsiFile")
fun ModelTagElement.getOriginalPsiFile(): PsiFile? = originalPsiFile

/**
 * The result starts with this element's own location, followed by one location for each inclusion
 * path entry, in path order.
 */
@JvmName("findLocationsWithInclusionChain")
fun ModelBaseElement<*>.findLocationsWithInclusionChain(): List<ModelElementLocation> {
    return readActionIfNeeded {
        val myLocation = findLocation()
        val inclusionPath = readActionIfNeeded {
            // include tags take the inclusion path of their parent
            val elementForPath = if (this is ModelTagElement && this !is ModelIncludeTagElement) this else parent
            elementForPath.inclusionPath
        }
        return@readActionIfNeeded listOf(myLocation) + inclusionPath.map { it.findLocation() }
    }
}

/**
 * Wraps the construction of a [ModelTagLocation] for the given element and position.
 */
private fun modelTagLocation(
    contextModelTagElement: ModelTagElement,
    pos: LineColumn
): ModelTagLocation {
    return ModelTagLocation(contextModelTagElement, pos)
}

fun ModelBaseXmlElement<*>.findModelBaseLocation(): ModelElementLocation {
    return readActionIfNeeded {
        /*
         * Located right after the previous tag sibling, or at the start of the parent's children
         * if there is no such sibling.
         */
        val prevTag = getPrevModelTagElement()
        if (prevTag != null) {
            return@readActionIfNeeded ModelElementLocation.fromModelTagLocation(
                modelTagLocation(
                    prevTag,
                    prevTag.endPosition
                )
            )
        } else {
            // With no preceding tag sibling, a parent is required; a null parent throws here.
            val it = parent!!
            return@readActionIfNeeded ModelElementLocation.fromModelTagLocation(
                modelTagLocation(
                    it,
                    it.childrenStartPosition
                )
            )
        }
    }
}

fun ModelTagElement.findModelTagLocation(): ModelElementLocation {
    return fastReadActionIfNeeded {
        // A non-null synthetic-safe location always wins; the start position is used only as a
        // fallback.
        syntheticSafeLocation ?: run {
            ModelElementLocation.fromModelTagLocation(
                ModelTagLocation(
                    this,
                    startPosition
                )
            )
        }
    }
}

/**
 * Example: if the parent's children are [tagA, text, tagB, this], the result is tagB. If this is
 * the first child, or is not found among the children, the result is null.
 */
fun ModelBaseElement<*>.getPrevModelTagElement(): ModelTagElement? {
    /*
     * Returns the last ModelTagElement among the siblings preceding this element.
     */
    var prev: ModelTagElement? = null
    parent.children.forEach {
        when (it) {
            this -> return prev
            is ModelTagElement -> prev = it
        }
    }
    return null
}

/**
 * Falls back to findLocation when range is null or when the range cannot be resolved, for example
 * when there is no base element or no document.
 */
fun ModelBaseXmlElement<*>.toModelElementLocation(range: TextRange?): ModelElementLocation =
    range?.let { computeLocationWithRange(it) } ?: findLocation()

private fun ModelBaseXmlElement<*>.computeLocationWithRange(range: TextRange): ModelElementLocation? {
    val element = baseElement ?: return null
    // originalFile makes positions refer to the original file when the element lives in a copied
    // PSI file.
    val containingFile = element.containingFile.originalFile
    val project = element.project
    return computeLineColumnRange(
        project,
        containingFile,
        range
    )?.let { (start, end) ->
        ModelElementLocation(
            project = project,
            filePath = containingFile.virtualFile?.path,
            fileName = containingFile.name,
            textRange = range,
            startLineColumn = start,
            endLineColumn = end
        )
    }
}

private fun computeLineColumnRange(
    project: Project,
    psiFile: PsiFile,
    range: TextRange
): Pair<LineColumn, LineColumn>? {

    // A file without a document makes the whole result null.
    return PsiDocumentManager.getInstance(project)
        .getDocument(psiFile)
        ?.let { document ->

            val start = range.startOffset
            val end = range.endOffset

            // Lines and columns are zero-based, and each column is the offset minus its line's
            // start offset. Example: for text "ab\ncd" and range 3..5, start is (1,0) and end is
            // (1,2).
            val start2line = document.getLineNumber(start)
            val end2line = document.getLineNumber(end)

            val startColumn = start - document.getLineStartOffset(start2line)
            val endColumn = end - document.getLineStartOffset(end2line)

            val startLC = LineColumn.of(start2line, startColumn)
            val endLC = LineColumn.of(end2line, endColumn)

            startLC to endLC
        }
}

/**
 * Returns a new set; the input set is left unchanged.
 */
fun <T> union(set: Set<T>, element: T): Set<T> = set + element

/**
 * The iterator starts past the last element, so traversal uses previous().
 */
private fun <T> List<T>.reversedIterator(): ListIterator<T> = listIterator(size)

/**
 * Only the first tag found is consulted. If that tag has a null id, the lookup goes straight to
 * the parent's id rather than trying further siblings.
 */
val ModelBaseXmlElement<*>.closestId: String?
    get() {
        val idFromSiblingModelTagElement = findClosestSiblingModelTagElement()
            ?.id
        if (idFromSiblingModelTagElement != null) {
            return idFromSiblingModelTagElement
        }

        return parent?.id
    }

private fun ModelBaseXmlElement<*>.findClosestSiblingModelTagElement(): ModelTagElement? {
    // The element itself is checked first, then preceding siblings from nearest outward, then
    // following siblings. Because the sequence is lazy, following siblings are walked only when no
    // tag is found earlier.
    return sequenceOf(
        sequenceOf(this),
        generateSequence(prevSibling) { it.prevSibling },
        generateSequence(nextSibling) { it.nextSibling }
    )
        .flatten()
        .firstOrNull { it is ModelTagElement } as? ModelTagElement
}
