package com.intellij.writerside.nebula.text

/**
 * A checker configuration.
 */
interface ArticleTextCheckerConfig
