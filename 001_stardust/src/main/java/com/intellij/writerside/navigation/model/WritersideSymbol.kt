package com.intellij.writerside.navigation.model

import com.intellij.model.Symbol

/**
 * Marker for Writerside navigation symbols.
 */
interface WritersideSymbol : Symbol
