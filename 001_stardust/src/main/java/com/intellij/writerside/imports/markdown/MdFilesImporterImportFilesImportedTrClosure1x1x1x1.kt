package com.intellij.writerside.imports.markdown

import java.nio.file.Path

/**
 * Yields null for any path that has no entry in the receiver map.
 */
internal class MdFilesImporterImportFilesImportedTrClosure1x1x1x1(private val receiver: FilenameMap) :
    (Path) -> String? by receiver::get
