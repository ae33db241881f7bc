/*
 * Mutable title-page settings; only addCover must be supplied, other fields have defaults.
 */
package nebula.util.startup

data class PdfTitlePageBuildOptions(
  var addCover: Boolean,
  var title: String = "",
  var logo: String = "",
  var description: String = "",
  var copyright: String = "",
)
