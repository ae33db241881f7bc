/*
 * Reads the text of one template file from the refreshed template cache by resolving the cached
 * directory and filename under the cache root. It returns null when the cache root, the path entry
 * or the file is missing, and it logs IO failures as warnings before returning null.
 */
package com.intellij.writerside.assets.templates.providers.tgdp

import com.intellij.openapi.diagnostic.logger
import com.intellij.writerside.assets.templates.TopicTemplateDescriptor
import java.io.IOException
import java.nio.file.Files
import java.nio.file.LinkOption
import kotlin.io.path.isRegularFile
import kotlinx.coroutines.CoroutineScope

class TemplateTextLoader(
    private val descriptor: TopicTemplateDescriptor,
    private val service: TGDPService,
    // Descriptor whose project the template cache is refreshed for
    private val templateDescriptor: TopicTemplateDescriptor
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        val id = descriptor.id
        return try {
            val templateId = id
            val root = service.refreshTemplateCache(templateDescriptor.project) ?: return null
            val filePath = service.templatePathCache[templateId]
                ?: return null

            val templateFile = root.resolve(filePath.directory + "/" + filePath.filename)
                .takeIf { it.isRegularFile(LinkOption.NOFOLLOW_LINKS) }
                ?: return null

            Files.readString(templateFile)
        }
        catch (e: IOException) {
            logger<CoroutineScope>().warn("Failed to process template $id", e)
            null
        }
    }
}
