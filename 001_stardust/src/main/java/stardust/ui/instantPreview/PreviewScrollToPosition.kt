/*
 * Maps scroll-sync modes to a preview alignment and to the matching vertical point in a rectangle;
 * only DEPENDS_ON_SCROLL_DIRECTION uses the direction.
 */
package stardust.ui.instantPreview

import com.intellij.codeInsight.codeVision.ui.popup.layouter.bottom
import com.intellij.codeInsight.codeVision.ui.popup.layouter.top
import java.awt.Point
import java.awt.Rectangle

enum class PreviewScrollToPosition : ScrollSyncType {
  TOP {
    override fun scrollToPosition(direction: ScrollDirection): PreviewScrollPosition = PreviewScrollPosition.TOP
    // Every takeOffset returns x 0, so only the vertical position matters.
    override fun takeOffset(direction: ScrollDirection, rectangle: Rectangle): Point {
      return Point(0, rectangle.y)
    }
  },
  BOTTOM {
    override fun scrollToPosition(direction: ScrollDirection): PreviewScrollPosition = PreviewScrollPosition.BOTTOM
    override fun takeOffset(direction: ScrollDirection, rectangle: Rectangle): Point {
      return Point(0, rectangle.bottom)
    }
  },
  CENTER {
    override fun scrollToPosition(direction: ScrollDirection): PreviewScrollPosition = PreviewScrollPosition.CENTER
    override fun takeOffset(direction: ScrollDirection, rectangle: Rectangle): Point {
      return rectangle.yCenter()
    }
  },
  DEPENDS_ON_SCROLL_DIRECTION {
    // Scrolling down aligns to the top and scrolling up to the bottom.
    override fun scrollToPosition(direction: ScrollDirection): PreviewScrollPosition {
      return when (direction) {
        ScrollDirection.DOWN -> PreviewScrollPosition.TOP
        ScrollDirection.UP -> PreviewScrollPosition.BOTTOM
      }
    }

    override fun takeOffset(direction: ScrollDirection, rectangle: Rectangle): Point {
      return when (direction) {
        // Delegating to TOP and BOTTOM keeps the offset consistent with the alignment chosen by
        // scrollToPosition.
        ScrollDirection.DOWN -> TOP.takeOffset(direction, rectangle)
        ScrollDirection.UP -> BOTTOM.takeOffset(direction, rectangle)
      }
    }
  }
  ;

  protected fun Rectangle.yCenter(): Point {
    // Integer division rounds down, e.g. top 10 and bottom 31 give y 20.
    return Point(0, (top + bottom) / 2)
  }

}
