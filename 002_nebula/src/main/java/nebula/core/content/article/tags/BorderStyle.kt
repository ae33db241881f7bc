/*
 * Maps the border attribute's XML value to a border style and its HTML value, which is null for
 * ALL.
 */
package nebula.core.content.article.tags

enum class BorderStyle(val xmlAttributeValue: String, val htmlValue: String?) {
  ALL("true", null),
  NO_BORDERS("false", "no_borders");

  companion object {
    val BORDER_STYLE_DEFAULT = ALL

    fun findByAttributeValue(value: String): BorderStyle? {
      return values().find { it.xmlAttributeValue == value }
    }
  }
}
