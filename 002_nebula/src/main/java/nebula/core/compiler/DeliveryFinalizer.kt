/*
 * Writes the results of a finished product compilation into the output directory, then hands them
 * to artifact builders. suspendDeliverCompilationResults is the entry point: it first reads the
 * product's module and id in a read action into lateinit fields, which the other writers and
 * IndexPageTextProvider read afterwards. It then writes resources, static files, system files, the
 * sitemap, the release map, the TOC, the config, section pages, redirects and llms text, and lets
 * the frontend add its files. Unless multi-instance, it then runs each artifact builder in turn.
 * Each write goes through runCatchingWithIO, which runs it on the IO dispatcher and passes any
 * failure to the throwable processor, labelled with a location string.
 */
package nebula.core.compiler

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.addIfNotNull
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.article.ImagesCollector
import com.google.gson.Gson
import com.intellij.openapi.application.readAction
import com.intellij.openapi.util.Computable
import com.intellij.util.io.await
import com.intellij.util.io.createDirectories
import com.intellij.util.io.outputStream
import com.intellij.writerside.nebula.apidoc.collectors.ApiDocSchemaReferenceCollector
import com.intellij.writerside.nebula.util.deleteFolderRecursively
import com.intellij.writerside.nebula.util.filename
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.Path
import java.text.MessageFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Future
import kotlin.io.path.exists
import kotlin.io.path.inputStream
import kotlin.io.path.name
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nebula.core.compiler.artifacts.FormattedHelpArtifactBuilder
import nebula.core.compiler.artifacts.MainHelpArtifactBuilder
import nebula.core.compiler.artifacts.ZipUtil
import nebula.core.compiler.artifacts.sitemap.Url
import nebula.core.compiler.artifacts.sitemap.UrlSet
import nebula.core.compiler.renderer.article.FlatXmlCollector
import nebula.core.compiler.renderer.article.FlatXmlExternalContentCollector
import nebula.core.compiler.renderer.article.ResourcesCollector
import nebula.core.compiler.renderer.startingPage.section.SectionPageCollector
import nebula.core.config.buildprofiles.findSitemapForProduct
import nebula.core.config.buildprofiles.Sitemap
import nebula.core.content.article.tags.isSeparateImageArchive
import nebula.core.project.HelpModule
import nebula.core.project.HelpSolution
import nebula.core.project.buildConfigurationFolder
import nebula.icons.NebulaIcons
import nebula.util.SdsUtil
import nebula.util.Utils
import nebula.util.i18n.NebulaBundle
import nebula.util.readActionIfNeeded
import nebula.util.startup.FrontendApp
import nebula.util.startup.LlmsTxtOptions
import org.apache.commons.compress.utils.FileNameUtils
import org.apache.commons.io.FilenameUtils

private const val CURRENT_HELP_STATE = "current.help.state"
private const val HELP_TOC_JSON = "HelpTOC.json"
private const val MAP_JHM = "Map.jhm"
private const val SITEMAP = "sitemap.xml"
private const val SITE_WEBMANIFEST = "site.webmanifest"

/**
 * Returns the key's collector data from this renderer, or an empty list when the renderer has no
 * such collector or its stored data is null.
 */
private fun <T : Any> Renderer.getCollectorStoredDataIfAny(collectorKey: Key<T>): Collection<T> = getCollector(collectorKey)?.storedData ?: emptyList()

/**
 * Gathers the image files to ship: images from every completed renderer's ImagesCollector, the
 * product logo, custom favicon images, the footer notice icon and the footer link icons.
 * CompilerUtil.distinct then gets the list with an always-true filter and the file-name lambda.
 */
internal fun ProductCompiler.CompilationResults.collectUniqueImages(): List<VirtualFile> = buildList {
    // Note: duplicates, if any, will be filtered later on.
    completedRenderers.forEach { addAll(it.getCollectorStoredDataIfAny(ImagesCollector.COLLECTOR_KEY)) }
    // Add the product logo and customized favicons.
    addIfNotNull(product.getUserData(BuildDataKeys.ContentSettings.PRODUCT_LOGO))
    // Favicon entries without a file are dropped, and toSet removes repeats among the favicons
    // themselves.
    product.getUserData(BuildDataKeys.BuildProperties.CUSTOM_FAVICONS)?.also { addAll(it.list.mapNotNull { info -> info.image.nullableFile }.toSet()) }
    // Add footer custom images:
    runReadAction<Unit?> {
        // If the input is not a GenerationInputImpl, has no product id or no footer, the block
        // returns null and adds no footer images.
        val input = generationInput as? GenerationInputImpl ?: return@runReadAction null
        val productId = input.productId ?: return@runReadAction null
        val footer = input.helpModule?.buildProfiles?.getFooter(productId) ?: return@runReadAction null
        footer.getNoticeIconSource { }?.nullableFile?.let { add(it) }
        // Only custom links that have an icon count; an icon whose source or file cannot be
        // resolved is skipped.
        footer.customLinks.mapNotNull { it.icon }.mapNotNull { footer.getImageSource(it) { } }.forEach { it.nullableFile?.let { file -> add(file) } }
        Unit
    }
}.let { files ->
    CompilerUtil.distinct(files, { true }, { it.name })
}

/**
 * isMultiInstance stops delivery before any artifact builder runs, and a null llmsTxtOptions turns
 * off llms text handling.
 */
class DeliveryFinalizer(
    private val compilationResults: ProductCompiler.CompilationResults,
    private val customArtifactBuilders: List<ArtifactBuilder>,
    private val printer: BuildPrinter,
    private val GSON: Gson,
    private val throwableProcessor: PayloadDeliverer.ThrowableProcessor,
    private val isMultiInstance: Boolean,
    private val llmsTxtOptions: LlmsTxtOptions?,
) {

    /**
     * Read from compilationResults on every access.
     */
    val outputDirectory: Path get() = compilationResults.outputDirectory

    /**
     * Set at the start of suspendDeliverCompilationResults; reading this or currentModule earlier
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var productId: String
    internal lateinit var currentModule: HelpModule
    private var solution: HelpSolution? = null

    @Throws(PayloadDeliverer.DeliveryException::class)
    suspend fun suspendDeliverCompilationResults() {
        // Must come first, because the later writers and IndexPageTextProvider read productId and
        // currentModule.
        readAction {
            val product = compilationResults.product
            currentModule = product.module
            productId = product.id
            solution = product.solution
        }
        val results = compilationResults

        printGenerationProblems()
        printer.println(NebulaBundle.message("build.compile.step.write.resources"))
        writeResourceFiles(results)
        writeCustomConfigFiles(results)

        printer.println(NebulaBundle.message("build.compile.step.write.system.files"))
        writeApiDigest(results)
        writeIndexPage(results)
        writeCurrentHelpVersion(results)
        writeCurrentHelpState(results)

        // The sitemap is written only when the build profiles define one for this product id.
        val sitemap = Utils.readActionIfNeeded(Computable {
            results.product.helpModule?.buildProfiles?.findSitemapForProduct(productId)
        })
        if (sitemap != null) {
            writeSitemap(results, sitemap)
        }

        // The release map is serialized to XML and written as Map.jhm.
        val releaseMap = SdsUtil.storeObject(compilationResults.releaseMap, SdsUtil.DataType.XML)
        writeNewOutputFile(results, "Map.jhm", releaseMap)

        writeNewOutputFile(results, "HelpTOC.json", GSON.toJson(compilationResults.helpToc))

        val configJson = compilationResults.configJson.toJsonString(GSON)
        writeNewOutputFile(results, "config.json", configJson)
        writeOfflineFavicons(results)
        writeSectionStartingPagesData(results)

        writeRedirects(results)

        // Preview builds never produce llms text, even when options are given.
        if (llmsTxtOptions != null && !results.generationInput.isForPreview) {
            prepareLlmsTxt(results, llmsTxtOptions)
        }

        printer.println(NebulaBundle.message("build.compile.step.invoke.artifact.builders"))

        val frontend = FrontendApp.computeFrontendUrl(results.options, results.generationInput)
        frontend.writeToArtifact(this)

        // In multi-instance mode, all output files are written but no artifact is built.
        if (isMultiInstance)
            return

        printer.println(NebulaBundle.message("build.compile.step.invoke.artifact.builders"))
        val builders = createArtifactBuilders(results)

        // Builders run one at a time. A future that is not yet done is awaited before the next
        // builder starts, so builders never overlap. A builder whose buildArtifact throws gets the
        // failure passed to the processor and adds no future.
        for (builder in builders) {
            val futures = mutableListOf<Future<*>>()
            runCatchingWithIO(throwableProcessor, "Artifact builder") {
                val future = builder.buildArtifact(compilationResults)
                if (!future.isDone) futures += future
            }
            futures.forEach { it.await() }
        }
    }

    /**
     * Prints "no problems" or lists problems per file in sorted file-name order; a file whose
     * entry is null is skipped.
     */
    private fun printGenerationProblems() {
        val problems = compilationResults.generationProblems.groupedByFile
        if (problems.isEmpty()) {
            printer.println(NebulaBundle.message("build.compile.problems.not.found"))
        } else {
            printer.println(NebulaBundle.message("build.compile.problems.list"))
            problems.keys.sorted().forEach { filename ->
                problems[filename]?.let {
                    printer.printListOfProblems(filename, it)
                }
            }
        }
    }

    /**
     * Collects API schema references from all renderers and drops duplicates. It maps id to url,
     * where a repeated id keeps the last url, and writes the map with a freshly prepared Gson. No
     * references gives an empty JSON object.
     */
    private suspend fun writeApiDigest(results: ProductCompiler.CompilationResults) {
        val ids = results
            .completedRenderers
            .flatMap {
                it.getCollectorStoredDataIfAny(ApiDocSchemaReferenceCollector.COLLECTOR_KEY)
            }
            .distinct()
            .associate { it.id to it.url }

        val json = ProductCompiler.createPreparedGson().toJson(ids)
        writeNewOutputFile(results, "api-object-digest.json", json)
    }

    /**
     * Copies each distinct collected resource into resources/ under its file name alone, so its
     * source folder layout is not kept.
     */
    private suspend fun writeResourceFiles(results: ProductCompiler.CompilationResults) {
        val resourcesPath = createFolderIfNeeded(results.outputDirectory.resolve("resources"))
        val resources = results
            .completedRenderers
            .flatMap { it.getCollectorStoredDataIfAny(ResourcesCollector.KEY) }
            .distinct()

        for (resource in resources) {
            Files.copy(Path.of(resource.path), resourcesPath.resolve(resource.name))
        }
    }

    /**
     * Copies the direct children of the module's static folder, found under the build
     * configuration folder, into static/. It returns with no output when the folder is missing or
     * empty. Files.copy on a child folder creates only an empty folder, without its entries.
     */
    private suspend fun writeCustomConfigFiles(results: ProductCompiler.CompilationResults) {
        val module = results.product.module
        val staticPath = module.root
            .findFileByRelativePath("${module.buildConfigurationFolder}/static") ?: return // custom static resources

        val resources = staticPath.children.takeUnless { it.isNullOrEmpty() } ?: return

        val cfgResourcesPath = createFolderIfNeeded(results.outputDirectory.resolve("static"))

        for (resource in resources) {
            Files.copy(Path.of(resource.path), cfgResourcesPath.resolve(resource.name))
        }
    }

    /**
     * The page text is computed by IndexPageTextProvider just before writing, and it reads
     * productId and currentModule from this finalizer.
     */
    private suspend fun writeIndexPage(results: ProductCompiler.CompilationResults) {
        writeNewOutputFile(results, "index.html", IndexPageTextProvider(results, this))
    }

    private suspend fun writeCurrentHelpVersion(results: ProductCompiler.CompilationResults) {
        writeNewOutputFile(results, "current.help.version", HelpVersionTextProvider(results))
    }

    /**
     * current.help.state is written only when the product's build profile sets
     * write-help-state-file to true (default false). Its content is the product status, with a
     * null or blank status becoming "release"; for example, status "  " gives "release".
     */
    private suspend fun writeCurrentHelpState(results: ProductCompiler.CompilationResults) {
        val currentState = readAction {
            val buildProperties = currentModule.buildProfiles
            val isNeeded: Boolean = buildProperties.getBoolean(productId, "write-help-state-file", false)
            if (!isNeeded) return@readAction null
            results.product.status?.ifBlank { null } ?: "release"
        }
        if (currentState != null) {
            writeNewOutputFile(results, "current.help.state", currentState)
        }
    }

    private suspend fun writeOfflineFavicons(results: ProductCompiler.CompilationResults) {
        val variables = currentModule.buildProfiles.getVariables(productId)
        val addProblem = compilationResults.generationProblems::addProblem
        // Errors from unwrapping the offline flag are recorded as generation problems, and
        // anything but true, including null, means not offline, so no favicons are written.
        val isOfflineArtifact = variables.isOfflineArtifact.unwrapErrors(addProblem) == true
        if (!isOfflineArtifact) {
            return
        }

        writeNewOutputFile(results, NebulaIcons.writerside32.filename, NebulaIcons.writerside32.readBytes())
        writeNewOutputFile(results, NebulaIcons.writerside64.filename, NebulaIcons.writerside64.readBytes())
    }

    /**
     * Writes each section starting page under its id as the file name; associateBy keeps only the
     * last page for a repeated id.
     */
    private suspend fun writeSectionStartingPagesData(results: ProductCompiler.CompilationResults) {
        val sectionPages = results
            .completedRenderers
            .flatMap { it.getCollectorStoredDataIfAny(SectionPageCollector.COLLECTOR_KEY) }
            .associateBy { it.id }

        sectionPages.forEach { (resourceName, data) ->
            writeNewOutputFile(results, resourceName, data.content)
        }
    }

    /**
     * Copies a locally built frontend into the output folder named by its url. Failures, including
     * a missing app.js or app.css, go to the processor under the assets path. Copying is refused
     * when the target lies inside the assets folder, because the walk would then also visit the
     * files being written.
     */
    internal suspend fun writeCustomLocalFrontend(frontend: FrontendApp.LocalFrontendBuild) {
        val targetDir = createFolderIfNeeded(compilationResults.outputDirectory.resolve(frontend.url))

        val assetsFolder = frontend.localPath

        runCatchingWithIO(throwableProcessor, "${assetsFolder}") {
            assertExists(assetsFolder.resolve("app.js"))
            assertExists(assetsFolder.resolve("app.css"))
            if (targetDir.startsWith(assetsFolder)) {
                throw IOException("Can not copy $assetsFolder to $targetDir")
            }
            copyRecursively(assetsFolder, targetDir)
        }
    }

    /**
     * Files.walk lists a folder before its entries, so each folder exists before files are copied
     * into it. The source itself relativizes to an empty path and maps to target; for example,
     * source/js/app.js maps to target/js/app.js. Entries that are neither folders nor regular
     * files are skipped, and an existing target file makes Files.copy throw.
     */
    private fun copyRecursively(source: Path, target: Path) {
        target.parent?.createDirectories()
        Files.walk(source).use { stream ->
            stream.forEach { sourcePath ->
                val targetPath = target.resolve(source.relativize(sourcePath))
                when {
                    Files.isDirectory(sourcePath) -> Files.createDirectories(targetPath)
                    Files.isRegularFile(sourcePath) -> Files.copy(sourcePath, targetPath)
                    else -> {}
                }
            }
        }
    }

    @Throws(FileNotFoundException::class)
    private fun assertExists(path: Path) {
        if (!Files.exists(path)) throw FileNotFoundException(path.toString())
    }

    /**
     * Entries with a null id are skipped. When the id has a web name, each accepted name gets a
     * redirect page to that web name, with its folders created first. For example, "old/page.html"
     * splits into folder "old/" and file "page.html". Otherwise the page redirects to the id
     * itself and is written through writeNewOutputFile, which does not create parent folders.
     */
    private suspend fun writeRedirects(results: ProductCompiler.CompilationResults) = results.redirects.forEach { (id, acceptWebNames) ->
        id ?: return@forEach
        val webName = results.generationInput.findWebName(id)

        if (webName != null) {
            acceptWebNames.forEach { acceptWebName ->
                val destinationDir = FilenameUtils.getPath(acceptWebName)
                val fileName = FilenameUtils.getName(acceptWebName)
                runCatchingWithIO(throwableProcessor, acceptWebName) {
                    val dir = Files.createDirectories(results.outputDirectory.resolve(destinationDir))
                    val path = dir.resolve(fileName)
                    Files.writeString(path, MessageFormat.format(INDEX_REDIR_TEMPLATE, webName))
                }
            }
        } else {
            acceptWebNames.forEach { acceptWebName ->
                val destinationFile = MessageFormat.format(INDEX_REDIR_TEMPLATE, id)
                writeNewOutputFile(results, acceptWebName, destinationFile)
            }
        }
    }

    /**
     * Handles llms text output in two steps whose order matters. The combined file is built from
     * the per-article files first, and only then may the folder of individual files be deleted.
     */
    private suspend fun prepareLlmsTxt(results: ProductCompiler.CompilationResults, llmsTxtOptions: LlmsTxtOptions) {
        val mode = llmsTxtOptions.artifactGenerationMode
        val llmsTxtFolder = results.outputDirectory.resolve(llmsTxtOptions.directoryName)

        if (mode.shouldGenerateCombinedFile()) {
            printer.println(NebulaBundle.message("llms.txt.preparing.combined.file", llmsTxtOptions.fileName))

            // Maps each TOC element with an article to its web name with ".html" replaced by
            // ".txt", so "intro.html" becomes "intro.txt", kept in TOC order.
            val tocElements = readActionIfNeeded {
                results.generationInput.tocElementsWithArticles.map { tocElement ->
                    val filename = with(GenerationInput) { results.generationInput.findWebName(tocElement) }?.replace(".html", ".txt")
                    val titleFromToc = with(GenerationInput) { results.generationInput.getTitleForRendering(tocElement) }
                    filename to titleFromToc
                }
            }

            runCatchingWithIO(throwableProcessor, llmsTxtOptions.fileName) {
                val outFilePath = results.outputDirectory.resolve(llmsTxtOptions.fileName)
                if (Files.exists(llmsTxtFolder)) {
                    // The combined file is opened in append mode. Elements without a web name or
                    // without a per-article file are skipped, and each copied file is followed by
                    // two newlines.
                    outFilePath.outputStream(true).use { output ->
                        tocElements.forEach { (filename, _) ->
                            filename ?: return@forEach
                            val sourceFile = llmsTxtFolder.resolve(filename)
                            if (sourceFile.exists()) {
                                sourceFile.inputStream().use { input ->
                                    // TODO add header levels in title?
                                    // TODO add article title from .topic file (The Writerside tab)?
                                    // TODO add uri path?
                                    input.copyTo(output)
                                    output.write("\n\n".toByteArray())
                                }
                            }
                        }
                    }
                } else {
                    printer.println("LLM data not generated, skipping " + llmsTxtOptions.fileName)
                }
            }
        }

        // A delete failure is printed and rethrown, so it reaches the processor under the llms
        // file name.
        if (mode.shouldRemoveIndividualFiles()) {
            runCatchingWithIO(throwableProcessor, llmsTxtOptions.fileName) {
                try {
                    if (llmsTxtFolder.exists())
                        deleteFolderRecursively(llmsTxtFolder)
                } catch (e: IOException) {
                    printer.println("Failed to delete " + llmsTxtFolder.name)
                    throw e
                }
            }
        }
    }

    /**
     * Images are collected before the read action, because collectUniqueImages runs its own read
     * action. The list order is also the run order: the main help builder comes first, then the
     * formatted help builder when needed, then custom builders, then flat XML when the options ask
     * for it.
     */
    private suspend fun createArtifactBuilders(results: ProductCompiler.CompilationResults): List<ModernArtifactBuilder> {
        val uniqueImages = results.collectUniqueImages()

        return readAction {
            val builders = mutableListOf<ModernArtifactBuilder>()

            val artifact = results.product.isSeparateImageArchive()
            builders += MainHelpArtifactBuilder(uniqueImages, artifact, productId).modernize()
            builders.addIfNotNull(FormattedHelpArtifactBuilder.createIfNeededFor(results.product)?.modernize())

            builders += customArtifactBuilders.map { it.modernize() }

            if (results.options.buildFlatXml()) {
                builders += createFlatXmlBuilder(results).modernize()
            }

            builders
        }
    }

    /**
     * Returns a builder that, when run, writes flat XML topics and their external-content
     * libraries under xliff-sources/topics, adds the product tree file, and zips xliff-sources
     * into the target folder. For example, product id "ab" gives xliffSrcAB.zip, uppercased with
     * the default locale.
     */
    private fun createFlatXmlBuilder(results: ProductCompiler.CompilationResults): ArtifactBuilder {
        // Writes the text with LF line endings only; null text is skipped
        fun writeStringNoCRLF(path: Path, text: String?) {
            if (text == null) return
            val utf8 = Charset.forName("utf-8")
            // Always UTF-8 with CRLF turned into LF, so output does not depend on the platform's
            // line separator.
            Files.writeString(path, text.replace("\r\n", "\n"), utf8)
        }

        return ArtifactBuilder {
            val xliffSources = results.outputDirectory.resolve("xliff-sources")
            Files.createDirectories(xliffSources)

            val topicsFolder = xliffSources.resolve("topics")
            Files.createDirectories(topicsFolder)

            val flatXmlPairs = results
                .completedRenderers
                .flatMap { render ->
                    render.getCollector(FlatXmlCollector.COLLECTOR_KEY)?.storedData ?: emptyList()
                }
            // The first item is taken as a relative Path under topics, and the second as the flat
            // XML text.
            for ((generatedPath, flatContents) in flatXmlPairs) {
                val fullPathToXliff = topicsFolder.resolve(generatedPath)
                val topicFolder = fullPathToXliff.parent
                Files.createDirectories(topicFolder)

                writeStringNoCRLF(fullPathToXliff, flatContents)

                val topicName = generatedPath.fileName.toString()

                // External contents are matched to a topic by file name only, not by folder, and
                // sorted by their text. They are joined with the system line separator, which
                // writeStringNoCRLF turns back into LF on platforms using CRLF.
                val externalContents = results
                    .completedRenderers
                    .flatMap { it.getCollectorStoredDataIfAny(FlatXmlExternalContentCollector.COLLECTOR_KEY) }
                    .filter { (it.first == topicName) }
                    .sortedBy { it.second }
                    .joinToString (separator = System.lineSeparator()) { it.second }

                // A topic with no or only blank external contents gets no library file.
                if (externalContents.isNotBlank()) {
                    val topicBaseName = FileNameUtils.getBaseName(topicName)
                    val path = topicFolder.resolve(FlatXmlExternalContentCollector.autoIncludeName(topicName))
                    val libContent = String.format(FlatXmlExternalContentCollector.LIBRARY_TEMPLATE, topicBaseName, externalContents)
                    writeStringNoCRLF(path, libContent)
                }
            }

            val treePath = xliffSources.resolve("${results.product.id}.tree")
            // If the product XML is null, writeStringNoCRLF skips it and no tree file is written.
            writeStringNoCRLF(treePath, Utils.readActionIfNeeded(Computable { results.product.toXml(SdsUtil.DataType.XML) }))

            ZipUtil.zipFolder(xliffSources, results.targetDir.resolve("xliffSrc${results.product.id.uppercase(Locale.getDefault())}.zip"), { true }, null)
        }
    }

    /**
     * Builds the sitemap URL set inside a read action, then serializes it to XML as sitemap.xml.
     */
    private suspend fun writeSitemap(
        results: ProductCompiler.CompilationResults,
        sitemap: Sitemap,
    ) {
        val urlSet = UrlSet()
        Utils.readActionIfNeeded(Runnable {
            val product = results.product
            val withSitemapPrefix = product.getUserData(BuildDataKeys.BuildProperties.WITH_SITEMAP_PREFIX)
            // A non-blank WITH_SITEMAP_PREFIX takes precedence over the canonical site URL.
            val prefix = if (withSitemapPrefix.isNullOrBlank()) {
                product.buildCanonicalSiteUrl()
            }
            else {
                withSitemapPrefix
            }

            // Only production TOC elements that are not redirect targets are listed. The topic
            // comes from the topic, else the "ref" property, else an empty string. Elements that
            // articleFromOrigin turns into null are dropped, and sorting by id keeps the URL order
            // stable.
            val articles = product.allTocElements
                .filter { it.isProduction && !it.hasProperty("target-for-accept-web-file-names") } // skip redirect files generation
                .mapNotNull {
                    val topic = it.topic ?: it.getProperty("ref") ?: ""
                    articleFromOrigin(it, topic)
                }
                .sortedBy { it.id }

            // An article's own web name wins over lookup by id; a repeated id keeps the last
            // article's entry.
            val articleWebNames = articles.associateBy(
                { it.id },
                { it.webName ?: results.generationInput.findWebName(it.id) }
            )

            // Articles with no web name get no URL. A missing last-modified stamp uses the current
            // time, and priority and change frequency are copied only when the sitemap sets them.
            val urls = articles.mapNotNull { article ->
                val webName = articleWebNames[article.id] ?: return@mapNotNull null
                val lastModified = article.getUserData(BuildDataKeys.Engine.LAST_MODIF_STAMP) ?: Calendar.getInstance().time
                val url = Url(product.buildUrl(prefix, webName), lastModified)

                sitemap.priority?.let(url::setPriority)
                sitemap.changeFrequency?.let(url::setChangefreq)

                url
            }

            urlSet.setUrls(urls)
        })

        val xml = SdsUtil.storeObject(urlSet, SdsUtil.DataType.XML)
        writeNewOutputFile(results, "sitemap.xml", xml)
    }

    /**
     * Unzips the stream into a folder relative to the output directory; failures go to the
     * processor under fileName.
     */
    internal suspend fun copyZipContents(fileName: String, zipContents: InputStream, targetDir: String) {
        runCatchingWithIO(throwableProcessor, fileName) {
            ZipUtil.unzip(zipContents, compilationResults.outputDirectory.resolve(targetDir))
        }
    }

    /**
     * Returns the path even when creating it failed, because that failure has already gone to the
     * processor.
     */
    private suspend fun createFolderIfNeeded(path: Path): Path {
        if (!Files.exists(path)) {
            runCatchingWithIO(throwableProcessor, "$path") {
                Files.createDirectories(path)
            }
        }
        return path
    }

    private suspend fun writeNewOutputFile(results: ProductCompiler.CompilationResults, fileName: String, text: String) {
        runCatchingWithIO(throwableProcessor, fileName) {
            Files.writeString(results.outputDirectory.resolve(fileName), text)
        }
    }

    private suspend fun writeNewOutputFile(results: ProductCompiler.CompilationResults, fileName: String, content: ByteArray) {
        runCatchingWithIO(throwableProcessor, fileName) {
            Files.write(results.outputDirectory.resolve(fileName), content)
        }
    }

    /**
     * computeText runs first, in the caller's context and outside runCatchingWithIO, and only the
     * write itself is caught.
     */
    private suspend fun writeNewOutputFile(results: ProductCompiler.CompilationResults, fileName: String, computeText: suspend () -> String) {
        writeNewOutputFile(results, fileName, computeText())
    }

    companion object {
        /**
         * Runs the action on the IO dispatcher through CatchingActionRunner, which gives any
         * exception to the processor with the location label.
         */
        private suspend fun runCatchingWithIO(
            processor: PayloadDeliverer.ThrowableProcessor,
            location: String,
            action: () -> Unit,
        ) {
            withContext(Dispatchers.IO, CatchingActionRunner(processor, location, action))
        }

        /**
         * These two operators let com.intellij.openapi.util.Pair values be destructured inside
         * this class.
         */
        private operator fun <K, V> com.intellij.openapi.util.Pair<K, V>.component1(): K = first

        private operator fun <K, V> com.intellij.openapi.util.Pair<K, V>.component2(): V = second
    }
}
