package com.intellij.writerside.http

import kotlin.RequiresOptIn

/**
 * Marks internal live reload API; using it requires an explicit opt-in.
 */
@RequiresOptIn
annotation class LiveReloadInternal
