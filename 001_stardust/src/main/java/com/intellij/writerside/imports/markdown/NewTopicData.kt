/*
 * Mutable new-topic defaults; topic is the template name minus "Writerside ".
 */
package com.intellij.writerside.imports.markdown

class NewTopicData(
    var fileTemplate: String = "Writerside Empty MD Topic",
    var topic: String = "Writerside Empty MD Topic".removePrefix("Writerside ")
)
