/*
 * Provides the debug logger that the split-editor suppressor uses.
 */
@file:JvmName("MarkdownSplitEditorSuppressorKt")

package stardust.markdown

import com.intellij.openapi.diagnostic.Logger

internal val LOG by lazy { Logger.getInstance(MarkdownSplitEditorSuppressor::class.java) }
