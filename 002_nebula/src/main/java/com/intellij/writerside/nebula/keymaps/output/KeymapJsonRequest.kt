package com.intellij.writerside.nebula.keymaps.output

import com.intellij.writerside.nebula.keymaps.IKeymapModel
import com.intellij.writerside.nebula.keymaps.IKeymapModel.AvailableLayouts

/**
 * @param availableLayouts denotes which layouts of keyboard are available for reader of topic.
 */
class KeymapJsonRequest(
  val keymapModel: IKeymapModel,
  val actions: List<ActionKey>,
  val availableLayouts: AvailableLayouts,
) {
  /**
   * Argument order differs from the primary constructor so the two signatures stay distinct on the
   * JVM; every id becomes a simple key.
   */
  constructor(keymapModel: IKeymapModel, availableLayouts: AvailableLayouts, actions: List<String>)
    : this(keymapModel, actions.map { ActionKey.Simple(it) }, availableLayouts)
}
