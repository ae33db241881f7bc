package com.intellij.writerside.assets.templates.services

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.writerside.assets.templates.TopicTemplateDescriptor
import com.intellij.writerside.assets.templates.TopicTemplateProvider
import com.intellij.writerside.nebula.services.article.SyntheticArticleManager
import org.jetbrains.annotations.ApiStatus
import java.util.UUID

@ApiStatus.Internal
@ApiStatus.Experimental
@Service(Service.Level.PROJECT)
class TopicTemplateContentProvider internal constructor(private val project: Project) {

    @Suppress("DataClassPrivateConstructor")
    private data class QualifiedDescriptorId(val providerId: String, val templateId: String)

    // Template contents, served to SyntheticArticleManager by URL through urlToIdMap.
    private val knownTemplates: MutableMap<QualifiedDescriptorId, String> = mutableMapOf()
    private val urlToIdMap: MutableMap<String, QualifiedDescriptorId> = mutableMapOf()
    private val idToUrlMap: MutableMap<QualifiedDescriptorId, String> = mutableMapOf()

    /**
     * Matches only the last path segment produced by generateUrl, e.g.
     * "template___article_<uuid>.xml.html" gives "article_<uuid>.xml".
     */
    private val TOPIC_TEMPLATE_ARTICLE_NAME_REGEX = """template___(article_[a-zA-Z0-9-]+\.[a-zA-Z0-9-]+)\.html$""".toRegex()


    /**
     * Retrieves an existing URL for the given topic template descriptor or creates a new one if it doesn't already exist.
     *
     * This method generates a URL for a template based on its descriptor and topic format.
     * If the template has already been added to the provider, it simply retrieves the existing URL.
     * If not, it generates a new URL, creates a content provider for the template, and returns the new URL.
     *
     * @param descriptor The descriptor containing information about the topic template.
     * @param topicFormat The format (e.g., "xml", "html") of the topic created from the template.
     * @return The generated or existing URL for the template content, or null if the article name
     * cannot be extracted or the template content cannot be produced.
     */
    @Synchronized
    fun getOrCreateUrlForTemplate(
        descriptor: TopicTemplateDescriptor,
        topicFormat: String,
        parameters: Map<String, String>
    ): String? {
        val (providerId, templateId) = getQualifiedId(descriptor)

        /**
         * Presence in knownTemplates is the cache key test; a hit returns the first URL and
         * ignores new topicFormat or parameters.
         */
        if (knownTemplates.containsKey(QualifiedDescriptorId(providerId, templateId))) {
            return idToUrlMap[QualifiedDescriptorId(providerId, templateId)]
        }

        val templateFileType = FileTypeManager.getInstance().getFileTypeByExtension(topicFormat)
        val templateUrl = generateUrl(descriptor, templateFileType)
        val templateWebName = extractWebName(templateUrl)
        /**
         * Returns null when the generated web name does not match the article-name pattern, before
         * any map or manager state is touched.
         */
        val templateSyntheticId = extractArticleName(templateWebName) ?: return null
        val qualifiedDescriptorId = QualifiedDescriptorId(providerId, templateId)
        /**
         * A caller-supplied "ID" always wins; otherwise the topic ID is the synthetic article
         * name, e.g. "article_<uuid>.xml".
         */
        val parametersWithID = if ("ID" in parameters) parameters else (parameters + ("ID" to templateSyntheticId))
        /**
         * If the provider is unknown or yields no text, nothing is registered, so a later call
         * retries with a fresh URL.
         */
        val templateContent = getTemplateContent(descriptor, topicFormat, parametersWithID) ?: return null
        this.knownTemplates[qualifiedDescriptorId] = templateContent

        /**
         * Both maps are filled together so lookups by URL and by descriptor stay in step;
         * removeTemplateByUrl clears both.
         */
        urlToIdMap[templateUrl] = qualifiedDescriptorId
        idToUrlMap[qualifiedDescriptorId] = templateUrl

        val syntheticArticleManager = SyntheticArticleManager.getInstance(project)
        val fileType = FileTypeManager.getInstance().getFileTypeByExtension(topicFormat)
        /**
         * The lambda reads content back by URL on each request, so after removeTemplateByUrl it
         * yields null rather than stale text.
         */
        syntheticArticleManager.addContentProvider(templateWebName, templateSyntheticId, fileType) {
            getTemplateContent(templateUrl)
        }

        return templateUrl
    }

    @Synchronized
    fun removeTemplateByUrl(url: String) {
        // Unknown URLs, including ones already removed, are ignored.
        val qualifiedId = urlToIdMap[url] ?: return
        val templateWebName = extractWebName(url)

        // The synthetic article is unregistered before the local maps are cleared.
        SyntheticArticleManager.getInstance(project).removeContentProvider(templateWebName)

        knownTemplates.remove(qualifiedId)
        idToUrlMap.remove(qualifiedId)
        urlToIdMap.remove(url)
    }

    @Synchronized
    fun getTemplateContent(url: String): String? {
        val qualifiedId = urlToIdMap[url] ?: return null

        return knownTemplates[qualifiedId]
    }

    @Synchronized
    fun getTemplateContent(
        descriptor: TopicTemplateDescriptor,
        topicFormat: String,
        parameters: Map<String, String>
    ): String? {
        // Only providers registered in TopicTemplateManager are consulted; an unknown providerId
        // gives null.
        val provider = TopicTemplateManager.getInstance().getTopicTemplateProvider(descriptor.providerId)
        return provider?.getText(descriptor, topicFormat, parameters)
    }

    private fun getQualifiedId(descriptor: TopicTemplateDescriptor): QualifiedDescriptorId {
        return QualifiedDescriptorId(descriptor.providerId, descriptor.id)
    }

    private fun generateUrl(descriptor: TopicTemplateDescriptor, fileType: FileType): String {
        // Retrieve the project name for URL construction
        val projectName = project.name

        // Generate a fresh, unique file name based on the file type
        val name = generateFreshFileName(fileType)

        // Construct the URL using the project name and generated file name
        return "/$projectName/preview/template___${name}.html"
    }

    private fun generateFreshFileName(fileType: FileType): String {
        // A random UUID makes every new template get a distinct URL, even for the same descriptor.
        val uuid = UUID.randomUUID().toString()
        return "article_$uuid.${fileType.defaultExtension}"
    }

    // Extracts the article file name from a web name
    private fun extractArticleName(webName: String): String? {
        // The regular expression's first capturing group holds the article file name
        val matchResult = TOPIC_TEMPLATE_ARTICLE_NAME_REGEX.matchEntire(webName) ?: return null
        return matchResult.groupValues[1]
    }

    private fun extractWebName(url: String): String {
        // A URL without '/' is returned whole.
        return url.substringAfterLast('/')
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): TopicTemplateContentProvider = project.service()
    }
}
