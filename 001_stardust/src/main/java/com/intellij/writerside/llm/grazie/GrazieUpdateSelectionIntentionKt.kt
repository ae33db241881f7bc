/*
 * Provides one package-wide logger keyed to the intention class.
 */
@file:JvmName("GrazieUpdateSelectionIntentionKt")

package com.intellij.writerside.llm.grazie

import com.intellij.openapi.diagnostic.Logger

internal val LOG: Logger = Logger.getInstance(GrazieUpdateSelectionIntention::class.java)
