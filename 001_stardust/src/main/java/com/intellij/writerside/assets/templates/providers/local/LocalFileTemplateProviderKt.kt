@file:JvmName("LocalFileTemplateProviderKt")

package com.intellij.writerside.assets.templates.providers.local

import org.jetbrains.annotations.ApiStatus

/**
 * Returns the ID of the [LocalFileTemplateProvider] without requiring the [LocalFileTemplateProvider] to exist.
 */
@ApiStatus.Internal
fun getLocalFileTemplateProviderId(): String = LocalFileTemplateProvider::class.java.canonicalName
