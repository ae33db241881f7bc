/*
 * Keeps a local cache of TGDP topic templates and turns it into one template category. The cache
 * comes either from an archive bundled in the plugin resources or from a release archive
 * downloaded from GitLab, and is unpacked under the IDE system directory.
 * getTopicTemplateCategoriesBlocking calls getTemplateDescriptors, which calls
 * refreshTemplateCache to decide from settings, version.txt and a tag query whether to reuse or
 * rebuild the cache, then collects descriptors from the unpacked folder. The shared state is
 * currentReleaseProperties (which folder and URLs are current), templatePathCache (template file
 * names found on disk) and versionCheckRequired (limits the remote tag query). getText and
 * getMetadata hand the descriptor and this service to loader objects under a modal progress.
 */
package com.intellij.writerside.assets.templates.providers.tgdp

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.io.Decompressor
import com.intellij.writerside.assets.templates.TemplateContainer
import com.intellij.writerside.assets.templates.TopicTemplateCategory
import com.intellij.writerside.assets.templates.TopicTemplateCategoryImpl
import com.intellij.writerside.assets.templates.TopicTemplateDescriptor
import com.intellij.writerside.http.DownloadService
import com.intellij.writerside.settings.TGDPTemplateSource
import com.intellij.writerside.settings.WritersideSettings
import java.io.IOException
import java.net.URI
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.HttpClients
import org.jetbrains.annotations.ApiStatus
import stardust.util.StardustBundle
import stardust.util.Writerside

/**
 * Service responsible for loading TGDP templates
 */
@Service(Service.Level.APP)
@ApiStatus.Internal
class TGDPService(private val scope: CoroutineScope) {
    /**
     * With released=false, getReleaseProperties uses MAIN_BRANCH_NAME, so this version maps to
     * templates-main.zip and the templates-main folder; it is also the lower bound for downloaded
     * tags.
     */
    private val TGDP_BUNDLED_VERSION = TGDPVersion(1, 3, 0, "v1.3.0", "", released = false)
    /**
     * Same numbers as the bundled version but released, so its archive is templates-v1.3.0.zip,
     * the file that downloadAvailableVersions looks for in the cache.
     */
    private val TGDP_RELEASE_V130 = TGDPVersion(1, 3, 0, "v1.3.0", "", released = true)
    /**
     * Replaced by refreshTemplateCache whenever it picks a source; its cacheDirectoryName decides
     * which subfolder of the cache is read.
     */
    internal var currentReleaseProperties = getReleaseProperties(TGDP_BUNDLED_VERSION)
        private set
    /**
     * Cleared after the first tag query in refreshTemplateCache. Later refreshes in the same
     * service instance then reuse an existing cache without the network, unless it is missing,
     * mismatched or forced.
     */
    private var versionCheckRequired = true

    /**
     * Keyed by file name, for example template-tutorial.md maps to (template-tutorial.md, name of
     * its parent folder); cleared before each rebuild and refilled from the unpacked files.
     */
    internal val templatePathCache = mutableMapOf<String, TemplateFilePath>()

    /**
     * Matches names like template-how-to.md or template_reference.md; the legacy form matches
     * names like tutorial-template.md. matches() is used, so the whole file name must fit.
     */
    private val mainTemplateIdRegex = Regex("template[_-]([a-zA-Z0-9-]+)\\.md")
    private val legacyTemplateIdRegex = Regex("([a-zA-Z0-9-]+)[_-]template\\.md")

    /**
     * If the coroutine fails or never sets the result, an empty set is returned instead of null.
     */
    fun getTopicTemplateCategoriesBlocking(project: Project): Set<TopicTemplateCategory> {
        val result = AtomicReference<Set<TopicTemplateCategory>?>(null)
        val job = scope.launch {
            val providerId = getTGDPTemplateProviderId()
            val tgdpTemplates = getTemplateDescriptors(project, providerId)
            val tgdpCategory = TopicTemplateCategoryImpl(
                "tgdp",
                providerId,
                StardustBundle.message("topic.template.category.gdp.name"),
                StardustBundle.message("topic.template.category.gdp.description"),
                tgdpTemplates
            )
            // The container inside may be Unavailable, because getTemplateDescriptors catches
            // every Throwable instead of throwing.
            result.set(setOf(tgdpCategory))
        }
        // result is read only after runBlocking returns.
        runBlocking(block = JobJoiner(job))
        return result.get() ?: emptySet()
    }

    fun getText(descriptor: TopicTemplateDescriptor): String? {
        return runWithModalProgressBlocking(
            descriptor.project,
            StardustBundle.message("tgdp.load.template.text.progress.title"),
            TemplateTextLoader(descriptor, this, descriptor)
        )
    }

    fun getMetadata(descriptor: TopicTemplateDescriptor): TemplateMetadata? {
        return runWithModalProgressBlocking(
            descriptor.project,
            StardustBundle.message("tgdp.load.template.text.progress.title"),
            TemplateMetadataLoader(descriptor, this, descriptor)
        )
    }

    /**
     * Downloads GitLab tags to find latest templates release
     * @return List of available TGDP versions or an empty list if the versions could not be determined
     */
    private suspend fun downloadAvailableVersions(): List<TGDPVersion> {
        // Network, JSON and null-assertion failures all end in the catch below and give an empty
        // list, which callers treat as no newer version known.
        try {
            val cacheDirectory = getOrCreateCacheDirectory()
            // An already downloaded v1.3.0 release archive is used instead of querying the tags
            val isReleaseV1_3_0_downloaded = try {
                val targetPath = cacheDirectory.resolve("templates-v1.3.0.zip")
                Files.exists(targetPath)
            } catch (e: IOException) {
                Logger.getInstance(TGDPService::class.java).warn("Failed to check if the v1.3.0 archive is downloaded", e)
                false
            }
            // Once that archive is in the cache, only v1.3.0 is reported and no HTTP request is
            // made.
            if (isReleaseV1_3_0_downloaded) return listOf(TGDP_RELEASE_V130)


            val tagsApiUrl = getTagsApiUrl()
            HttpClients.createDefault().use { httpClient ->
                val httpGet = HttpGet(tagsApiUrl)
                val response = httpClient.execute(httpGet)

                // Any status other than 200 gives an empty list.
                if (response.statusLine.statusCode != 200) {
                    Logger.getInstance(TGDPService::class.java).warn("Failed to get available versions from $tagsApiUrl")
                    return emptyList()
                }

                val jsonString = response.entity.content.bufferedReader().use { it.readText() }
                val objectMapper = ObjectMapper()

                // Tags without a name, or that TGDPVersion.fromTag cannot parse, are dropped, and
                // only versions not below the bundled one are kept, so the list can be empty.
                return objectMapper.readValue(jsonString, Array<TGDPReleaseTag>::class.java)!!
                    .toList()
                    .mapNotNull { TGDPVersion.fromTag(it.name ?: return@mapNotNull null, it.message) }
                    .filter { it >= TGDP_BUNDLED_VERSION }
            }
        } catch (exn: Throwable) {
            Logger.getInstance(TGDPService::class.java).warn("Error while loading TGDP template versions", exn)
            return emptyList()
        }
    }

    /**
     * Gets available template descriptors, downloading them if necessary
     * @return Precomputed container of template descriptors or Unavailable if the templates could not be loaded
     */
    private suspend fun getTemplateDescriptors(
        project: Project,
        providerId: String
    ): TemplateContainer {
        try {
            val descriptors = mutableSetOf<TopicTemplateDescriptor>()
            // A null directory is turned into an exception so the catch below returns Unavailable.
            val templateDirectory = refreshTemplateCache(project) ?: error("Unable to refresh template cache")
            withBackgroundProgress(
                project,
                StardustBundle.message("tgdp.refresh.template.cache.progress.title"),
                action = TemplateDescriptorsCollector(templateDirectory, this, providerId, project, descriptors)
            )
            // The same set handed to TemplateDescriptorsCollector is wrapped once the background
            // progress has finished.
            return TemplateContainer.Precomputed(descriptors)
        } catch (exn: Throwable) {
            Logger.getInstance(TGDPService::class.java).warn("Error while loading TGDP templates", exn)
            return TemplateContainer.Unavailable
        }
    }

    /**
     * Refreshes the template cache if necessary
     * @param project Current project
     * @param forceRefresh Whether to force refresh the cache
     */
    internal suspend fun refreshTemplateCache(project: Project, forceRefresh: Boolean = false): Path? {
        // Returns the folder holding the unpacked templates for currentReleaseProperties, or null
        // when no archive could be obtained, unpacked or indexed.
        return withBackgroundProgress(project, StardustBundle.message("tgdp.refresh.template.cache.progress.title")) {
            try {
                val dataDirectory = getOrCreateCacheDirectory().resolve(currentReleaseProperties.cacheDirectoryName)
                val cachedVersionInfo = loadCachedVersionInfo()
                val tgdpTemplateSource = WritersideSettings.getInstance().tgdpTemplateSource
                val useBundledVersion = tgdpTemplateSource == TGDPTemplateSource.BUNDLED
                // A rebuild is needed when forced, when the current folder is missing, when
                // version.txt is absent or unreadable, or when the bundled/downloaded setting
                // differs from what version.txt records. For example, version.txt says bundled
                // while the setting is DOWNLOADED.
                var expectedToBeDownloaded = (forceRefresh ||
                        !Files.exists(dataDirectory) ||
                        cachedVersionInfo == null ||
                        useBundledVersion != cachedVersionInfo.bundled)
                // Only a DOWNLOADED source with a usable cache is checked against remote tags.
                // Cached v1.3.0 with latest v1.4.0 forces a rebuild; an empty tag list keeps the
                // cache.
                if (!expectedToBeDownloaded &&
                    tgdpTemplateSource == TGDPTemplateSource.DOWNLOADED &&
                    versionCheckRequired
                ) {
                    val availableVersions = downloadAvailableVersions()
                    if (availableVersions.isNotEmpty()) {
                        val latestVersion = availableVersions.max()
                        if (cachedVersionInfo?.version == null || latestVersion > cachedVersionInfo.version) {
                            expectedToBeDownloaded = true
                        }
                    }
                    // Set even when the lookup found nothing, so a failed lookup is not repeated
                    // on every refresh.
                    versionCheckRequired = false
                }
                if (!expectedToBeDownloaded) {
                    // The index of file names is filled only on the first reuse of an existing
                    // cache.
                    if (templatePathCache.isEmpty()) fillTemplatePathCache(dataDirectory)
                    return@withBackgroundProgress dataDirectory
                }
                // Cleared before the rebuild so names from the previous version are not kept.
                templatePathCache.clear()

                val cacheDirectory = getOrCreateCacheDirectory()
                var archivePath = null as Path?
                if (tgdpTemplateSource == TGDPTemplateSource.DOWNLOADED) {
                    val availableVersions = downloadAvailableVersions()
                    if (availableVersions.isNotEmpty()) {
                        val latestVersion = availableVersions.max()
                        // Properties move to the latest tag before the download, so the folder
                        // checked after unpacking follows that tag.
                        currentReleaseProperties = getReleaseProperties(latestVersion)
                        archivePath = downloadTemplateArchive(project, currentReleaseProperties)
                    }
                } else if (tgdpTemplateSource == TGDPTemplateSource.BUNDLED) {
                    currentReleaseProperties = getReleaseProperties(TGDP_BUNDLED_VERSION)
                    archivePath = copyTemplateArchiveFromResources(project, currentReleaseProperties.archiveName)
                }
                // Covers a failed download, an empty tag list and a failed bundled copy; the
                // properties are reset to bundled so the folder name matches the archive that is
                // copied.
                if (archivePath == null) {
                    currentReleaseProperties = getReleaseProperties(TGDP_BUNDLED_VERSION)
                    archivePath = copyTemplateArchiveFromResources(project, currentReleaseProperties.archiveName)
                    Logger.getInstance(CoroutineScope::class.java)
                        .warn("Unable to download the archive, falling back to bundled version")
                }
                if (archivePath == null) {
                    Logger.getInstance(CoroutineScope::class.java)
                        .warn("Unable to download the archive and no bundled version is available")
                    return@withBackgroundProgress null
                }

                // Extracted into the tgdp cache root; success is judged only by whether the folder
                // named by cacheDirectoryName exists afterwards.
                unpackArchive(archivePath, cacheDirectory)

                val cacheDir = cacheDirectory.resolve(currentReleaseProperties.cacheDirectoryName)
                if (!Files.exists(cacheDir)) return@withBackgroundProgress null

                val indexJsonPath = cacheDir.resolve(TEMPLATE_INDEX_FILE_NAME)
                // When the archive has no index.json, the bundled copy is written in its place; if
                // that also fails, the refresh yields null.
                if (!Files.exists(indexJsonPath)) {
                    if (copyTGDPFileFromResources(TEMPLATE_INDEX_FILE_NAME, indexJsonPath) == null) {
                        return@withBackgroundProgress null
                    }
                }
                fillTemplatePathCache(cacheDir)

                cacheDir
            } catch (e: IOException) {
                Logger.getInstance(CoroutineScope::class.java).warn("Failed to refresh template cache", e)
                null
            }
        }
    }

    private fun fillTemplatePathCache(templateDirectory: Path) {
        // Depth 2 covers files in the root and one folder below. directory is the immediate parent
        // name, which is the cache folder itself for root-level files. A repeated file name
        // overwrites the earlier entry, so walk order decides which one is kept.
        Files.walk(templateDirectory, 2).use { paths -> for (filePath in paths) {
            if (!Files.isRegularFile(filePath)) continue

            val filename = filePath.fileName.toString()
            val directory = filePath.parent.fileName.toString()

            if (!filename.matches(mainTemplateIdRegex) && !filename.matches(legacyTemplateIdRegex)) continue

            templatePathCache[filename] = TemplateFilePath(filename, directory)
        } }
    }

    /**
     * Copies the template archive from the bundled resources into the cache directory
     * @return Path to the archive file or null if the archive could not be found
     */
    private suspend fun copyTemplateArchiveFromResources(project: Project, archiveName: String): Path? {
        return withBackgroundProgress(
            project,
            StardustBundle.message("tgdp.download.template.archive.progress.title", archiveName)
        ) {
            try {
                val cacheDirectory = getOrCreateCacheDirectory()
                val targetPath = cacheDirectory.resolve(archiveName) ?: return@withBackgroundProgress null
                val archiveFile = copyTGDPFileFromResources(archiveName, targetPath)
                // Writes the bundled marker so that loadCachedVersionInfo reports a bundled cache
                // on the next refresh.
                cacheDirectory.resolve(CACHED_VERSION_FILE_NAME).toFile().writeText(BUNDLED_MARKER)
                archiveFile
            } catch (e: IOException) {
                Logger.getInstance(CoroutineScope::class.java).warn("Failed to get the template archive $archiveName", e)
                null
            }
        }
    }

    /**
     * Downloads the template archive from GitLab, falling back to the bundled archive on failure
     * @return Path to the downloaded archive or null if the archive could not be downloaded
     */
    private suspend fun downloadTemplateArchive(project: Project, releaseProperties: ReleaseProperties): Path? {
        // Carries the result out of the progress lambda, whose return value is not used.
        val downloadedArchivePath = AtomicReference<Path?>(null)
        val archiveName = releaseProperties.archiveName
        val archiveUrl = releaseProperties.archiveUrl
        withBackgroundProgress(
            project,
            StardustBundle.message("tgdp.download.template.archive.progress.title", archiveName)
        ) {
            val cacheDirectory = getOrCreateCacheDirectory()
            val targetPath = cacheDirectory.resolve(archiveName) ?: return@withBackgroundProgress null
            try {
                // An archive already in the cache is reused as is. version.txt gets the release
                // tag, e.g. v1.4.0, in both branches.
                if (Files.exists(targetPath)) {
                    downloadedArchivePath.set(targetPath)
                } else {
                    downloadedArchivePath.set(DownloadService.downloadFile(URI.create(archiveUrl), targetPath))
                }
                cacheDirectory.resolve(CACHED_VERSION_FILE_NAME).toFile().writeText(releaseProperties.version.tag)
            } catch (exn: Throwable) {
                Logger.getInstance(CoroutineScope::class.java)
                    .warn("Unable to download the template archive $archiveName", exn)
                // On any failure a resource with the same name is copied instead. This gives null
                // when resources hold no such file, and refreshTemplateCache then falls back to
                // the bundled archive.
                downloadedArchivePath.set(copyTGDPFileFromResources(archiveName, targetPath))
            }
        }
        return downloadedArchivePath.get()
    }

    private fun copyTGDPFileFromResources(fileName: String, targetPath: Path): Path? {
        Logger.getInstance(TGDPService::class.java).info("Using bundled TGDP template archive: $fileName")

        // Resources are looked up under tgdpTemplates/ with Writerside's class loader. A missing
        // resource gives null, a failed write is logged and also gives null, and an existing
        // target is replaced.
        val classLoader = Writerside::class.java.classLoader ?: return null
        return classLoader.getResourceAsStream("tgdpTemplates/$fileName")
            ?.use { resourceStream ->
                try {
                    Files.copy(resourceStream, targetPath, StandardCopyOption.REPLACE_EXISTING)
                    targetPath
                } catch (e: IOException) {
                    Logger.getInstance(TGDPService::class.java).warn("Failed to save $fileName", e)
                    return null
                }
            }
    }

    private fun unpackArchive(
        archivePath: Path,
        targetPath: Path,
    ) {
        // overwrite(true) lets a rebuild extract over files left by an earlier extraction of the
        // same archive.
        Decompressor.Zip(archivePath).overwrite(true).extract(targetPath)
    }

    private fun loadCachedVersionInfo(): CachedVersionInfo? {
        val cachedVersionFile = getOrCreateCacheDirectory().resolve(CACHED_VERSION_FILE_NAME)
        if (!Files.exists(cachedVersionFile)) return null

        try {
            val contents = cachedVersionFile.toFile().readText()
            // Compared as exact text, matching what copyTemplateArchiveFromResources writes. Any
            // other content is parsed as a tag; unparseable text gives null, which forces a
            // rebuild.
            if (contents == BUNDLED_MARKER) {
                return CachedVersionInfo(bundled = true, TGDP_BUNDLED_VERSION)
            }
            val version = TGDPVersion.fromTag(contents, null, true) ?: return null
            return CachedVersionInfo(bundled = false, version)
        } catch (e: IOException) {
            Logger.getInstance(TGDPService::class.java).warn("Failed to read cached version info", e)
            return null
        }
    }

    /**
     * Created on demand as Writerside/tgdp under the IDE system path; every cache file and archive
     * in this class is resolved from it.
     */
    private fun getOrCreateCacheDirectory(): Path =
        Path.of(PathManager.getSystemPath(), "Writerside", "tgdp").also { path ->
            if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) path.toFile().mkdirs()
        }

    /**
     * Reads the whole file; parse errors from Jackson reach the caller.
     */
    internal fun parseIndexJson(indexJsonPath: Path): Array<TGDPIndexJsonEntry> {
        val jsonString = Files.readString(indexJsonPath)
        return ObjectMapper().readValue(jsonString, Array<TGDPIndexJsonEntry>::class.java)
    }

    private inline fun <T> runWithModalProcessingTemplate(
        descriptor: TopicTemplateDescriptor,
        noinline body: suspend (String) -> T
    ): T? {
        // Uses the same progress title as getText and getMetadata.
        return runWithModalProgressBlocking(
            descriptor.project,
            StardustBundle.message("tgdp.load.template.text.progress.title"),
            TemplateProcessingRunner(descriptor, body)
        )
    }

    /**
     * bundled mirrors the version.txt marker; for a bundled cache, version is always
     * TGDP_BUNDLED_VERSION.
     */
    private data class CachedVersionInfo(val bundled: Boolean, val version: TGDPVersion)

    internal data class ReleaseProperties(
        val version: TGDPVersion,
        val archiveName: String,
        val archiveUrl: String,
        val templateUrlBase: String,
        val cacheDirectoryName: String,
    )

    data class TemplateMetadata(
        val cacheDir: Path,
        val templateFile: Path,
        val jsonEntry: TGDPIndexJsonEntry
    )

    /**
     * Released versions use their tag, others use main. For example, v1.4.0 gives the archive
     * templates-v1.4.0.zip, an archive URL ending in /-/archive/v1.4.0/templates-v1.4.0.zip, and
     * the folder templates-v1.4.0.
     */
    private fun getReleaseProperties(version: TGDPVersion): ReleaseProperties {
        val versionString = if (version.released) version.tag else MAIN_BRANCH_NAME
        val archiveName = "templates-$versionString.zip"
        val archiveUrl = "${getServerAddress()}/tgdp/templates/-/archive/$versionString/$archiveName"
        val templateUrlBase = "${getServerAddress()}/tgdp/templates/-/tree/$versionString"
        val cacheDirectoryName = "templates-$versionString"
        return ReleaseProperties(version, archiveName, archiveUrl, templateUrlBase, cacheDirectoryName)
    }

    private fun getServerAddress(): String {
        return TGDP_GITLAB_SERVER
    }

    private fun getTagsApiUrl(): String {
        // The project path is URL-encoded as tgdp%2Ftemplates, the form the GitLab REST API takes
        // for a namespaced project id.
        return "${getServerAddress()}/api/v4/projects/tgdp%2Ftemplates/repository/tags"
    }
    /**
     * directory holds only the last folder name, not a full path.
     */
    internal data class TemplateFilePath(val filename: String, val directory: String)

    companion object {
        /**
         * One instance per application, obtained from the platform service container.
         */
        fun getInstance(): TGDPService = service()

        private const val TEMPLATE_INDEX_FILE_NAME = "index.json"
        private const val FALLBACK_TEMPLATE_INDEX_FILE_NAME = "index.json"
        /**
         * Holds either BUNDLED_MARKER or a release tag, written whenever an archive is taken from
         * resources or downloaded.
         */
        private const val CACHED_VERSION_FILE_NAME = "version.txt"
        private const val MAIN_BRANCH_NAME = "main"
        private const val BUNDLED_MARKER = "bundled"
        private const val TGDP_GITLAB_SERVER = "https://gitlab.com"
    }
}
