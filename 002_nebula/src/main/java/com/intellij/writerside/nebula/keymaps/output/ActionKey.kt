package com.intellij.writerside.nebula.keymaps.output

/**
 * Key of a shortcut action which we use to get its data.
 */
sealed class ActionKey(val actionKey: String) {
  /**
   * This key, which we use for data structure we send to topic.
   */
  abstract val dataKey: String

  /**
   * The data key equals the action key, so two simple keys for one action share one entry.
   */
  class Simple(actionKey: String) : ActionKey(actionKey) {
    override val dataKey get() = actionKey
  }

  /**
   * The data key appends the sanitized layout so each fixed layout gets its own entry.
   */
  class ForFixedLayout(actionKey: String, val layout: String) : ActionKey(actionKey) {
    override val dataKey: String get() = "${actionKey}_${layout.sanitize()}"

    /**
     * Every character outside ASCII letters, digits and underscore becomes an underscore, e.g.
     * "de-DE" gives "de_DE".
     */
    private fun String.sanitize(): String = replace("[^a-zA-Z0-9_]".toRegex(), "_")
  }
}
