/*
 * Reads index.json from a template directory and adds one tgdp descriptor per usable category to a
 * set owned by the caller. Categories that lack a template id, a cached template path or a name
 * are skipped without notice.
 */
package com.intellij.writerside.assets.templates.providers.tgdp

import com.intellij.openapi.project.Project
import com.intellij.writerside.assets.templates.TopicTemplateDescriptor
import com.intellij.writerside.assets.templates.TopicTemplateDescriptorImpl
import java.nio.file.Path
import kotlin.io.path.exists
import kotlinx.coroutines.CoroutineScope

internal class TemplateDescriptorsCollector(
    private val templateDirectory: Path,
    private val service: TGDPService,
    private val providerId: String,
    private val project: Project,
    private val descriptors: MutableSet<TopicTemplateDescriptor>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A missing index.json throws IllegalStateException instead of leaving the set unchanged.
        val indexJsonFile = templateDirectory.resolve("index.json")
            .takeIf { it.exists() } ?: error("Unable to find index.json")
        val entries = service.parseIndexJson(indexJsonFile)

        entries.forEach { category ->
            val templateId = category.files?.template ?: return@forEach
            // Only ids already in the service's path cache produce descriptors, so that cache must
            // be filled before this runs.
            val templateFilePath = service.templatePathCache[templateId] ?: return@forEach
            val name = category.name ?: return@forEach

            // The URL joins base and directory with slashes, so base B and directory d give B/d/.
            val template = TopicTemplateDescriptorImpl(
                templateId,
                providerId,
                "tgdp",
                project,
                name,
                setOf("md"),
                service.currentReleaseProperties.templateUrlBase + "/" + templateFilePath.directory + "/"
            )

            descriptors.add(template)
        }
    }
}
