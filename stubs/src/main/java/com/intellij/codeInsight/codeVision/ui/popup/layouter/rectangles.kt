// Stand-in for the host platform's rectangle helpers of popup layout: the top and bottom edges of a rectangle.
package com.intellij.codeInsight.codeVision.ui.popup.layouter

import java.awt.Rectangle

val Rectangle.top: Int
  get() = y

val Rectangle.bottom: Int
  get() = y + height
