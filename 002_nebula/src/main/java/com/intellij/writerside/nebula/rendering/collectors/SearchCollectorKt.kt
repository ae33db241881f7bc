package com.intellij.writerside.nebula.rendering.collectors

/**
 * Character limit passed to RecordSplitter when search records are chunked.
 */
internal const val ALGOLIA_THRESHOLD: Int = 8_500
