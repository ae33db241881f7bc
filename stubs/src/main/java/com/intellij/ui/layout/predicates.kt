// Stand-in for the host platform's component predicates: a button being selected, and both of two predicates holding.
package com.intellij.ui.layout

import javax.swing.AbstractButton

val AbstractButton.selected: ComponentPredicate
  get() = object : ComponentPredicate() {
    override fun invoke(): Boolean = isSelected

    override fun addListener(listener: (Boolean) -> Unit) {
      addChangeListener { listener(isSelected) }
    }
  }

infix fun ComponentPredicate.and(other: ComponentPredicate): ComponentPredicate {
  val first = this
  return object : ComponentPredicate() {
    override fun invoke(): Boolean = first.invoke() && other.invoke()

    override fun addListener(listener: (Boolean) -> Unit) {
      first.addListener { listener(invoke()) }
      other.addListener { listener(invoke()) }
    }
  }
}
