/*
 * Describes one combo entry: a product, or a build group when isGroup is set.
 */
package com.intellij.writerside.run

import javax.swing.Icon

data class ProductData(
  val name: String,
  val module: String?,
  val icon: Icon?,
  val id: String,
  val valid: Boolean,
  val isGroup: Boolean = false
)
