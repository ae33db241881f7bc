// Stand-in for the host platform's default tool window layout: an extension that places tool windows on the sides of the frame.
package com.intellij.toolWindow

interface DefaultToolWindowLayoutExtension {
  fun buildV1Layout(builder: DefaultToolWindowLayoutBuilder)

  fun buildV2Layout(builder: DefaultToolWindowLayoutBuilder)
}

/** Where tool windows sit by default: per side, their order, relative size and visibility. */
class DefaultToolWindowLayoutBuilder {
  val left = ListLayoutBuilder()
  val right = ListLayoutBuilder()
  val bottom = ListLayoutBuilder()

  class ListLayoutBuilder {
    val entries = LinkedHashMap<String, ToolWindowDescriptor>()

    fun addOrUpdate(id: String, block: ToolWindowDescriptor.() -> Unit) {
      entries.getOrPut(id) { ToolWindowDescriptor(id) }.block()
    }
  }

  class ToolWindowDescriptor(val id: String) {
    var weight: Float = 0.33f
    var isVisible: Boolean = false
  }
}
