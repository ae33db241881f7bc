package com.intellij.writerside.assets.templates.services

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.writerside.assets.templates.TopicTemplateCategory
import com.intellij.writerside.assets.templates.TopicTemplateDescriptor
import com.intellij.writerside.assets.templates.TopicTemplateProvider
import com.intellij.writerside.assets.templates.providers.local.LocalFileTemplateProvider
import com.intellij.writerside.assets.templates.providers.local.getLocalFileTemplateProviderId
import com.intellij.writerside.assets.templates.providers.tgdp.TGDPTemplateProvider
import com.intellij.writerside.assets.templates.providers.tgdp.getTGDPTemplateProviderId
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@ApiStatus.Experimental
@Service(Service.Level.APP)
class TopicTemplateManager internal constructor() {

    /**
     * Fixed at construction; providers cannot be added at runtime, and lookups go only through
     * this map.
     */
    private val trustedProviders: Map<String, TopicTemplateProvider> = mapOf(
        getLocalFileTemplateProviderId() to LocalFileTemplateProvider(),
        getTGDPTemplateProviderId() to TGDPTemplateProvider()
    )

    /**
     * Returns null for any id not in the fixed map.
     */
    fun getTopicTemplateProvider(providerId: String): TopicTemplateProvider? {
        return trustedProviders[providerId]
    }

    /**
     * Caching is per project, keyed by descriptor; repeat calls return the first URL regardless of
     * new parameters.
     */
    fun getOrCreatePreviewUrl(
        descriptor: TopicTemplateDescriptor, topicFormat: String, parameters: Map<String, String> = mapOf()
    ): String? {
        // The per-project service is resolved from the descriptor's own project rather than a
        // passed project.
        return TopicTemplateContentProvider.getInstance(descriptor.project).getOrCreateUrlForTemplate(
            descriptor, topicFormat, parameters
        )
    }

    /**
     * Releases the preview registered for this URL in the project; unknown URLs are ignored.
     */
    fun forgetPreviewUrl(project: Project, url: String) {
        TopicTemplateContentProvider.getInstance(project).removeTemplateByUrl(url)
    }

    /**
     * Reads the cached text for a preview URL, or null when it was never created or already
     * forgotten.
     */
    fun getTemplateContent(project: Project, url: String): String? {
        return TopicTemplateContentProvider.getInstance(project).getTemplateContent(url)
    }

    /**
     * Renders the template afresh each call without caching or registering a preview URL.
     */
    fun getTemplateContent(
        project: Project,
        descriptor: TopicTemplateDescriptor,
        topicFormat: String,
        parameters: Map<String, String>
    ): String? {
        return TopicTemplateContentProvider.getInstance(project).getTemplateContent(descriptor, topicFormat, parameters)
    }

    /**
     * Retrieves a set of unique topic template categories from various template providers.
     *
     * This method collects template categories from a list of trusted template providers
     * and returns them as a set to ensure uniqueness. It serves as a convenient way to
     * gather all available template categories in one place.
     *
     * The method performs the following steps:
     * 1. Initializes an ordered set to store unique TopicTemplateCategory objects.
     * 2. Iterates through each trusted template provider.
     * 3. Calls the getTemplateCategories() method on each provider.
     * 4. Adds all returned categories to the set (duplicates are automatically removed).
     * 5. Returns the final set of unique categories.
     *
     * @param project The current project context, used by the providers to provide an accurate result.
     * @return A Set<TopicTemplateCategory> containing all unique template categories from the providers.
     */
    fun getTemplateCategories(
        project: Project
    ): Set<TopicTemplateCategory> {
        // A linked set keeps provider iteration order, local file provider categories first, and
        // drops equal categories.
        val categories = mutableSetOf<TopicTemplateCategory>()
        trustedProviders.values.forEach { provider ->
            val providerCategories = provider.getTemplateCategories(project)
            categories.addAll(providerCategories)
        }
        return categories
    }

    companion object {
        fun getInstance(): TopicTemplateManager {
            return service()
        }
    }
}
