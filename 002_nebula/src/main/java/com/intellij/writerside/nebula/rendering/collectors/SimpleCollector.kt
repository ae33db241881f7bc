package com.intellij.writerside.nebula.rendering.collectors

import nebula.core.model.ModelBaseElement

/**
 * Contract for collectors that receive model elements one call at a time.
 */
interface SimpleCollector {
  fun process(element: ModelBaseElement<*>)
}
