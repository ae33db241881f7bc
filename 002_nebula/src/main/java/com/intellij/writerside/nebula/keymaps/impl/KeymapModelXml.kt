/*
 * Jackson XML binding classes for a keymap document. The keymap root element carries an id
 * attribute, a wrapped list of layouts and a wrapped list of actions. Each action holds unwrapped
 * shortcut elements, and the text of each shortcut element becomes its value.
 */
package com.intellij.writerside.nebula.keymaps.impl

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText
import com.jetbrains.webhelp.shortcuttery.shortcuts.Key

@Suppress("unused")
class KeymapModelXml {
  companion object {
    const val TAG_ROOT_KEYMAP = "keymap"
    const val TAG_WRAPPER_ACTIONS = "actions"
    const val TAG_ACTION = "action"
  }

  @JacksonXmlRootElement(localName = TAG_ROOT_KEYMAP)
  class XmlKeymap {

    @JacksonXmlProperty(isAttribute = true)
    var id = ""

    /**
     * Expects nesting such as <layouts><layout>…</layout></layouts>; when the wrapper is absent,
     * the list stays empty.
     */
    @JacksonXmlElementWrapper(localName = "layouts", useWrapping = true)
    @JacksonXmlProperty(localName = "layout")
    var layouts = listOf<XmlLayout>()

    @JacksonXmlElementWrapper(localName = TAG_WRAPPER_ACTIONS, useWrapping = true)
    @JacksonXmlProperty(localName = TAG_ACTION)
    var actions = listOf<XmlAction>()

    /**
     * Excluded from binding, so it stays null after parsing unless assigned.
     */
    @JsonIgnore
    var sourceFile: String? = null

    public override fun toString() = "$id; $sourceFile"
  }

  /**
   * Name and platform have no attribute flag, so they are read as child elements. Platform stays
   * PC when no platform element is given.
   */
  class XmlLayout {
    var name = ""
    var platform = Key.Platform.PC

    /**
     * The instances the layout is available in; none means all.
     */
    @JacksonXmlProperty(isAttribute = true)
    var instance: String? = null

    override fun toString() = "$name; ${platform.name}"
  }

  class XmlAction {
    @JacksonXmlProperty(isAttribute = true)
    var id = ""

    @JacksonXmlProperty(isAttribute = false)
    var description: String? = null

    /**
     * Shortcuts sit directly inside the action with no wrapper element, as in <action
     * id="a"><shortcut>…</shortcut><shortcut>…</shortcut></action>.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "shortcut")
    var shortcuts = listOf<XmlShortcut>()

    /**
     * Equality uses only the id, so two actions with the same id but different shortcuts count as
     * equal. In a set, one of them is dropped.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      other as XmlAction
      return id == other.id
    }

    override fun hashCode(): Int {
      return id.hashCode()
    }

    override fun toString(): String {
      return "$id; $shortcuts"
    }
  }

  class XmlShortcut {
    @JacksonXmlProperty(isAttribute = true)
    var layout: String? = null

    @JacksonXmlProperty(isAttribute = true)
    var platform: Key.Platform? = null

    @JacksonXmlText
    var value = ""

    override fun toString(): String {
      return "$layout; $value"
    }
  }
}
