/*
 * Declares the package-wide logger, using the ResourceManager class as its category.
 */
@file:JvmName("BatchingPreviewBuilderKt")

package com.intellij.writerside.preview

import com.intellij.openapi.diagnostic.Logger
import com.intellij.writerside.nebula.cachesystem.ResourceManager

internal val LOG = Logger.getInstance(ResourceManager::class.java)
