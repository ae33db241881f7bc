/*
 * Carries the key ids of one keystroke for JSON output.
 */
package com.intellij.writerside.nebula.keymaps.output

import com.fasterxml.jackson.annotation.JsonProperty

internal data class KeysWrapper(@param:JsonProperty val keys: List<String>)
