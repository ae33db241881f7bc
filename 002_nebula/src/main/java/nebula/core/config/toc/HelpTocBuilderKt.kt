/*
 * Turns the profile's element tree into flat, depth-first page records for the table of contents.
 * Each child is recorded before its own children, with its sibling index as tabIndex, its depth as
 * level, and its parent's id when that parent is a TocElement. Invisible records are dropped only
 * after the whole tree is walked.
 */
@file:JvmName("HelpTocBuilderKt")

package nebula.core.config.toc

import nebula.core.compiler.GenerationInput
import nebula.core.compiler.renderer.templates.replaceEmojiByUnicode
import nebula.core.config.product.TocElement
import nebula.core.model.ModelTagElement
import nebula.core.config.toc.HelpTocBuilder.Companion.isVisibleInHelpToc
import nebula.util.Utils
import org.apache.commons.text.StringEscapeUtils

internal fun HelpTocBuilder.createEntities(): List<HelpTocPageElement> {
    val result = collectElements(this, productProfile)
    // Because filtering happens after collection, descendants of hidden elements are still walked.
    // They stay in the result if they are visible themselves.
    return result.filter { it.visible }

}

private fun collectElements(builder: HelpTocBuilder, tagElement: ModelTagElement): List<HelpTocPageElement> {
    val result: MutableList<HelpTocPageElement> = ArrayList()
    recursiveCollectElements(builder, result, tagElement, 0)
    return result.toList()
}

private fun recursiveCollectElements(
    builder: HelpTocBuilder,
    result: MutableList<HelpTocPageElement>,
    tagElement: ModelTagElement,
    startLevel: Long
) {
    // Direct children of the profile get level 0, their children get level 1, and so on.
    for (i in 0 until tagElement.childElementsAsList.size) {
        val child = tagElement.childElementsAsList[i]
        val next = createPageElement(
            builder,
            child,
            i,
            startLevel,
            if (tagElement is TocElement) builder.idProvider.getIdOfElement(tagElement) else null
        )
        result.add(next)
        recursiveCollectElements(
            builder,
            result,
            child,
            startLevel + 1
        )
    }
}

private fun createPageElement(
    builder: HelpTocBuilder,
    modelTagElement: ModelTagElement,
    tabIndex: Int?,
    level: Long,
    parentId: String?
): HelpTocPageElement {
    val element = if (modelTagElement is TocElement) modelTagElement else null

    val article = if (element != null) builder.generationInput.findAssociatedArticle(element) else null
    val id = builder.idProvider.getIdOfElement(modelTagElement)
    val visible = modelTagElement.isVisibleInHelpToc()

    val selectFirstChildOnClick: Boolean
    val url: String?
    if (article != null) {
        selectFirstChildOnClick = false
        url = builder.generationInput.findWebName(article.id)
    } else {
        selectFirstChildOnClick = "true" == modelTagElement.getProperty("select-first")
        if (modelTagElement.hasProperty("href")) {
            url = modelTagElement.getProperty("href")
        } else if (modelTagElement.hasProperty("target-for-accept-web-file-names")) {
            val proposedUrl = modelTagElement.getProperty("target-for-accept-web-file-names")
            url = if (Utils.isExternalLink(proposedUrl)) proposedUrl else null
        } else {
            url = null
        }
    }

    val caption: String? =
        if (element != null) {
            // When no TOC title exists, this falls back to the angled article id. Elements that
            // are not TocElements get no caption.
            var titleTOC = with(GenerationInput) { builder.generationInput.getTitleForTOC(element) }
            if (titleTOC == null) {
                titleTOC =
                    if (article != null) {
                        article.id?.let { Utils.getAngled(it) }
                    } else {
                        null
                    }
            }
            titleTOC
        } else {
           null
        }

    // Lists only the ids of visible direct children, even though hidden children still become
    // records.
    val childForHash = modelTagElement.childElementsAsList.filter { it.isVisibleInHelpToc() }
        .map { builder.idProvider.getIdOfElement(it) }

    // The caption is HTML-unescaped and has its emoji replaced by Unicode before storing, and a
    // null caption stays null.
    return HelpTocPageElement(
        id, parentId,
        level,
        tabIndex,
        visible,
        selectFirstChildOnClick,
        caption?.let { StringEscapeUtils.unescapeHtml4(caption).replaceEmojiByUnicode() },
        url,
        childForHash)
}
