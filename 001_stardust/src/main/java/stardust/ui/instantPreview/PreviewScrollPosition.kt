/*
 * Alignment choices for preview scrolling, each carrying its parameter string.
 */
package stardust.ui.instantPreview

enum class PreviewScrollPosition(val parameterValue: String) {
  TOP("start"),
  BOTTOM("end"),
  CENTER("center"),
}
