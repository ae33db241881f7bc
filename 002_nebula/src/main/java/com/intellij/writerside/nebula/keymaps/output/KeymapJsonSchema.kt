package com.intellij.writerside.nebula.keymaps.output

import com.intellij.writerside.nebula.keymaps.IKeymapModel
import com.intellij.writerside.nebula.keymaps.IKeymapModel.AvailableLayouts
import com.intellij.writerside.nebula.keymaps.IShortcut
import com.intellij.writerside.nebula.keymaps.output.ActionKey.ForFixedLayout
import com.intellij.writerside.nebula.keymaps.output.ActionKey.Simple
import com.jetbrains.webhelp.shortcuttery.shortcuts.Key.Platform
import com.jetbrains.webhelp.shortcuttery.shortcuts.Key.Platform.MAC
import com.jetbrains.webhelp.shortcuttery.shortcuts.Key.Platform.PC
import com.jetbrains.webhelp.shortcuttery.shortcuts.Shortcut

import java.util.TreeMap

import org.jetbrains.annotations.TestOnly

/**
 * Maps ActionId to figure out which action was used to get [JsonTopicAction].
 * Use natural ordering of [TreeMap] to make sure that data will be stable (regardless of loading order).
 */
fun generateTopicJsonString(vararg requests: KeymapJsonRequest): String {
  // A TreeMap keeps keys sorted so the output does not depend on request order.
  val result = TreeMap<String, JsonTopicAction>()
  for (nextRequest in requests) {
    val nextModel = nextRequest.keymapModel
    for (nextAction in nextRequest.actions) {
      val dataKey = nextAction.dataKey

      val keystrokes = when (nextAction) {
        is Simple -> getKeystrokes(nextModel, nextRequest.availableLayouts, nextAction.actionKey)
        is ForFixedLayout -> getKeystrokesForcedForLayout(nextAction, nextModel, nextRequest.availableLayouts)
      }

      // A later request with the same data key replaces the earlier entry.
      result[dataKey] = keystrokes
    }
  }
  return JsonTopicKeymap(result).toJson()
}

/**
 * Generates a keystrokes JSON string for a single shortcut.
 */
@TestOnly
fun IShortcut.generateKeystrokeJsonString(platform: Platform): String = createKeystrokes(this, platform).toJson()

/**
 * Searches [keymapModel] for actions with [actionId] for the available layouts on the corresponding [Platform]
 */
private fun getKeystrokes(keymapModel: IKeymapModel, availableLayouts: AvailableLayouts, actionId: String): JsonTopicAction {
  // Primary layouts are resolved as PC and secondary as MAC; on a shared layout name the MAC entry
  // wins.
  return JsonTopicAction(
    keystrokesForPlatform(keymapModel, actionId, availableLayouts.primary, PC) +
    keystrokesForPlatform(keymapModel, actionId, availableLayouts.secondary, MAC)
  )
}

/**
 * Searches [keymapModel] for the action of [key] for the layout that is forced by key.
 * All the available layouts in [JsonTopicAction] share the keystrokes found for that layout.
 */
private fun getKeystrokesForcedForLayout(key: ForFixedLayout, keymapModel: IKeymapModel, availableLayouts: AvailableLayouts): JsonTopicAction {
  val layout = keymapModel.layouts[key.layout]
  val action = keymapModel.findActionById(key.actionKey)
  // Only the first shortcut of the forced layout is used; a missing layout or action gives null.
  val shortcut = layout?.let { action?.getShortcutsForLayout(it.name)?.firstOrNull() }
  // The non-null assertion holds because a shortcut is only found when the layout exists.
  val sharedKeyStroke = shortcut?.let { createKeystrokes(it, layout!!.platform) } ?: Keystrokes(null, "PC")

  // Every available layout gets the same keystrokes object.
  return JsonTopicAction(availableLayouts.allLayouts().associateWith { sharedKeyStroke })
}

private fun keystrokesForPlatform(
  model: IKeymapModel,
  actionId: String,
  layouts: List<String>,
  platform: Platform
): Map<String, Keystrokes> {
  val mappedShortcuts = model.findShortcuts(actionId, layouts, platform)
  return mappedShortcuts
    .mapValues { it.value?.let { createKeystrokes(it, platform) } ?: Keystrokes(null, platform.name) }
}

private fun createKeystrokes(shortcut: IShortcut, platform: Platform): Keystrokes {
  // The stored key string is parsed using the given platform's rules.
  val keystrokes = Shortcut.fromString(shortcut.keys, platform).keystrokes
  return Keystrokes(keystrokes.map { KeysWrapper(it.keys.map { it.id }) }, platform.name)
}
