/*
 * Immutable record of one table-of-contents page entry, linking to its parent by id and carrying
 * level, visibility, title, URL and a page list.
 */
package nebula.core.config.toc

data class HelpTocPageElement(
    val id: String,
    val parentId: String?,
    val level: Long,
    val tabIndex: Int?,
    val visible: Boolean,
    val selectFirstChildOnClick: Boolean?,
    val title: String?,
    val url: String?,
    val pages: List<String>,
)
