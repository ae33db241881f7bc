/*
 * Looks up metadata for one template. It refreshes the project's template cache, finds the
 * template's index.json entry and its cached path, and returns them with the cache root and the
 * resolved file path. Any missing piece gives null, and IO failures are logged as warnings and
 * also give null.
 */
package com.intellij.writerside.assets.templates.providers.tgdp

import com.intellij.openapi.diagnostic.logger
import com.intellij.writerside.assets.templates.TopicTemplateDescriptor
import java.io.IOException
import kotlin.io.path.exists
import kotlinx.coroutines.CoroutineScope

class TemplateMetadataLoader(
    private val descriptor: TopicTemplateDescriptor,
    private val service: TGDPService,
    // Descriptor whose project the template cache is refreshed for
    private val templateDescriptor: TopicTemplateDescriptor
) : suspend (CoroutineScope) -> TGDPService.TemplateMetadata? {

    override suspend fun invoke(scope: CoroutineScope): TGDPService.TemplateMetadata? {
        val id = descriptor.id
        return try {
            val templateId = id
            // The id comes from descriptor, but the cache is refreshed for templateDescriptor's
            // project, so the two may differ.
            val root = service.refreshTemplateCache(templateDescriptor.project) ?: return null
            val indexJson = root.resolve("index.json")
                .takeIf { it.exists() } ?: return null
            // The first entry whose template file id matches is used, and later duplicates are
            // ignored.
            val entry = service.parseIndexJson(indexJson)
                .firstOrNull { it.files?.template == templateId }
                ?: return null
            val templateFilePath = service.templatePathCache[templateId]
                ?: return null
            // The target path is root, then the cached directory, then the filename, for example
            // root/d/f.md.
            val templateTargetPath = root.resolve(templateFilePath.directory)
                .resolve(templateFilePath.filename)

            TGDPService.TemplateMetadata(
                root,
                templateTargetPath,
                entry
            )
        }
        catch (e: IOException) {
            logger<CoroutineScope>().warn("Failed to process template $id", e)
            null
        }
    }
}
