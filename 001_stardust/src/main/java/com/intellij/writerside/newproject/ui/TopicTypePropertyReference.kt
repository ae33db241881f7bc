/*
 * Exposes StarterProjectPanel.type as a bound mutable property reference, so a holder of the
 * reference reads and writes the panel's topic type through get and set.
 */
package com.intellij.writerside.newproject.ui

import kotlin.jvm.internal.MutablePropertyReference0Impl

import stardust.util.TopicType

// Bound mutable reference to StarterProjectPanel.type
internal class TopicTypePropertyReference(receiver: Any?) :
  MutablePropertyReference0Impl(
    receiver, StarterProjectPanel::class.java, "type",
    "getType()Lstardust/util/TopicType;", 0
  ) {
  override fun get() = (receiver as StarterProjectPanel).type

  /**
   * Both casts are unchecked, so a receiver that is not a StarterProjectPanel or a value that is
   * not a TopicType throws ClassCastException.
   */
  override fun set(value: Any?) {
    (receiver as StarterProjectPanel).type = value as TopicType
  }
}
