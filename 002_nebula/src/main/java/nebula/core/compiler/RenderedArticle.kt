/*
 * Holds one article's rendered output together with its problems and any data attached during
 * rendering. withMoreData never changes the current instance; it returns a copy that carries the
 * added data. Extra items are grouped by their runtime class, so getExtraData can return them by
 * class. asPlain reduces the result to its name, id and render text.
 */
package nebula.core.compiler

import nebula.core.compiler.renderer.RenderedElementBasedData
import nebula.core.content.article.Article

data class RenderedArticle @JvmOverloads constructor(
        val id: String,
        val article : Article,
        val render : String,
        val problems: ProblemHolder,
        val additionalData: List<RenderedElementBasedData> = emptyList(),
        private val extraData: Map<Class<*>, List<Any>> = emptyMap(),
) {

    @Suppress("UNCHECKED_CAST")
    fun withMoreData(moreData: List<RenderedElementBasedData>, extraData: List<Any>): RenderedArticle = if (moreData.isEmpty() && extraData.isEmpty()) {
        this
    } else {
        // The new map starts from the extra data already on this article and adds the items passed
        // in, so the copy carries both.
        val extraDataMap = this.extraData.mapValuesTo(hashMapOf<Class<*>, MutableList<Any>>()) { it.value.toMutableList() }
        // Items are keyed by their exact runtime class, so looking up a supertype will not find
        // them. The lists were copied above, so adding here leaves this article's own lists
        // unchanged.
        extraData.forEach {
            extraDataMap.getOrPut(it.javaClass) { mutableListOf() }.add(it)
        }
        RenderedArticle(id, article, render, problems, additionalData + moreData, extraDataMap)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getExtraData(cls: Class<T>): List<T> = extraData[cls] as? List<T> ?: emptyList()

    fun asPlain() : Plain{
        return Plain(
            webName = article.getName(),
            id = article.getId(),
            render = render
        )
    }

    data class Plain(
        val webName : String,
        val id : String,
        val render : String
    )
}
