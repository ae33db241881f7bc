/*
 * Exposes the importer's inorderPathComparator as a two-path comparison function.
 */
package com.intellij.writerside.imports.markdown

import java.nio.file.Path

internal class TopicPathComparator(private val receiver: MdFilesImporter) :
    (Path, Path) -> Int by receiver::inorderPathComparator
