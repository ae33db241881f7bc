/*
 * Holds the preview URI template and a lazily created logger tied to PreviewBuilderService.
 */
package stardust.project.webapp

import com.intellij.openapi.diagnostic.Logger

/**
 * Contains the URI template for the preview.
 */
private const val PREVIEW_URI_TEMPLATE = "http://localhost:{0}/{1}/preview/{2}"

private val LOG: Logger by lazy { Logger.getInstance(PreviewBuilderService::class.java) }
