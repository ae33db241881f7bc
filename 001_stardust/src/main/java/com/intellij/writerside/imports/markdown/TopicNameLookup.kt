package com.intellij.writerside.imports.markdown

import java.nio.file.Path

/**
 * Looks the path up in the receiver map, which assigns a new name to a path it has not seen.
 */
internal class TopicNameLookup(private val receiver: FilenameMap) :
    (Path) -> String by receiver::get
