/*
 * Scroll direction worked out from an old and a new line.
 */
package stardust.ui.instantPreview

internal enum class ScrollDirection {
    UP,
    DOWN;

    companion object {
        fun calculateFromOffset(oldLine: Int?, newLine: Int) = when {
            oldLine == null -> UP

            newLine > oldLine -> DOWN

            newLine < oldLine -> UP
            else -> UP
        }
    }
}
