/*
 * Exposes the property bundles supplied by one source.
 */
package com.intellij.writerside.nebula.propmaps

interface PropmapSource {
  val propmaps: List<IPropmapModel.IPropertyBundle>
}
