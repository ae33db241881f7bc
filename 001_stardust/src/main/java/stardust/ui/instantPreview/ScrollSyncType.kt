/*
 * Maps a scroll direction to a preview target position and to an offset point within a rectangle.
 */
package stardust.ui.instantPreview

import java.awt.Point
import java.awt.Rectangle

internal sealed interface ScrollSyncType {

    fun scrollToPosition(direction: ScrollDirection): PreviewScrollPosition

    fun takeOffset(direction: ScrollDirection, rectangle: Rectangle): Point

}
