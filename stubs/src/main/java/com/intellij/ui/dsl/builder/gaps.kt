// Stand-in for the host platform's UI DSL alignment and gap constants.
package com.intellij.ui.dsl.builder

sealed interface Align {
  companion object {
    @JvmField val FILL: Align = AlignBoth(AlignX.FILL, AlignY.FILL)
    @JvmField val CENTER: Align = AlignBoth(AlignX.CENTER, AlignY.CENTER)
  }
}

sealed class AlignX : Align {
  object LEFT : AlignX()
  object CENTER : AlignX()
  object RIGHT : AlignX()
  object FILL : AlignX()
}

sealed class AlignY : Align {
  object TOP : AlignY()
  object CENTER : AlignY()
  object BOTTOM : AlignY()
  object FILL : AlignY()
}

internal class AlignBoth(val x: AlignX, val y: AlignY) : Align

enum class RightGap { SMALL, COLUMNS }

enum class TopGap { SMALL, MEDIUM }

enum class BottomGap { SMALL, MEDIUM }

enum class RowLayout { INDEPENDENT, LABEL_ALIGNED, PARENT_GRID }

/** Client property keys the UI DSL reads from components. */
object DslComponentProperty {
  const val VISUAL_PADDINGS: String = "dsl.visualPaddings"
}
