/*
 * Reuses the platform's stock XML folding unchanged, with no overrides.
 */
package com.intellij.writerside.folding

import com.intellij.lang.xml.XmlFoldingBuilder

@Suppress("UnstableApiUsage")
internal class TopicXmlFoldingBuilder : XmlFoldingBuilder()
