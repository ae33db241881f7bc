/*
 * Names the JSON fields and the two custom type values used by starting-page entries.
 */
package nebula.core.content.article.tags.startingPage

object JsonConstants {
  const val TITLE_FIELD = "title"
  const val DESCRIPTION_FIELD = "description"
  const val URL_FIELD = "url"
  const val TYPE_FIELD = "type"
  const val ICON_TYPE_VALUE = "_custom-icon"
  const val IMAGE_TYPE_VALUE = "_custom-image"
}
