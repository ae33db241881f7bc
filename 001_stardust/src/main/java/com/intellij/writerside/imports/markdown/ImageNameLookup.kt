package com.intellij.writerside.imports.markdown

import java.nio.file.Path

/**
 * Same lookup as [TopicNameLookup], in the image renaming map.
 */
internal class ImageNameLookup(private val receiver: FilenameMap) :
    (Path) -> String by receiver::get
