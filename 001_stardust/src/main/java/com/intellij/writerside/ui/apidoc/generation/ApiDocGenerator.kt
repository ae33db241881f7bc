/*
 * Turns an API specification, given as a local path or a URL, into documentation topics and places
 * them in the table of contents, recording every failure in a ProblemHolder. generate runs the
 * work in a progress thread. parseSpecFile resolves the spec, downloading it if needed, registers
 * it with the API-docs cache and loads the parsed ApiModel. createAndInsertArticles then builds
 * the base, base-schema, endpoint and schema topics inside one write command and links them into
 * the TOC. The lateinit fields and both caches depend on a successful parse, so article creation
 * must follow it.
 */
package com.intellij.writerside.ui.apidoc.generation

import com.intellij.icons.AllIcons
import com.intellij.ide.SaveAndSyncHandler
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.util.text.UniqueNameGenerator
import com.intellij.writerside.http.DownloadService
import com.intellij.writerside.nebula.apidoc.ApiModel
import com.intellij.writerside.nebula.apidoc.helpers.cannotDownloadOpenApiFile
import com.intellij.writerside.nebula.apidoc.helpers.cannotFindOpenApiFolder
import com.intellij.writerside.nebula.apidoc.helpers.cannotFindSpecFile
import com.intellij.writerside.nebula.apidoc.helpers.cannotFindSpecFileOnDrive
import com.intellij.writerside.nebula.apidoc.helpers.cannotLoadModelFromSpecFile
import com.intellij.writerside.nebula.cachesystem.client.InternalApiDocsResourceControlSystem
import com.intellij.writerside.nebula.util.Cache1
import com.intellij.writerside.nebula.util.cached
import com.intellij.writerside.utils.writeCommandAction
import nebula.core.compiler.ProblemHolder
import nebula.core.problems.MayBeProblem
import nebula.core.problems.unwrapAll
import nebula.util.fastReadActionIfNeeded
import org.jetbrains.concurrency.Promise
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.project.defaultTopicFolder
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.project.findOrCreateOpenApiFolder
import stardust.project.getOpenApiFolderNames
import stardust.ui.views.dom.tree.actions.insertArticleToToc
import stardust.util.MediaFileOrigin
import stardust.util.StardustBundle
import stardust.util.createMediaFileOriginClassifier
import java.lang.Thread.sleep
import java.net.URI
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.TimeUnit

/**
 * Generates API documentation articles based on an API specification,
 * and adds them to the Table of Contents.
 *
 * @param project The current IDE project
 * @param solutionProvider Provides access to the current solution
 * @param apiSpecPath File system path to the API specification (required, either local path or URL)
 * @param endpointsData Function to generate endpoint articles (null to skip)
 * @param schemasData Function to generate schema articles (null to skip)
 * @param baseParentData Function to generate base parent article (required)
 * @param baseSchemaParentData Function to generate base schema parent article (null to skip)
 * @param forbiddenNamesPromise Promise of set containing forbidden names for article filenames
 * (file names that are already used)
 */
class ApiDocGenerator(
    val project: Project,
    solutionProvider: () -> HelpSolution,
    private val apiSpecPath: String,
    private val endpointsData: ((MutableSet<String>, ApiModel, String) -> List<MayBeProblem<ApiDocArticleData>>)? = null,
    private val schemasData: ((MutableSet<String>, ApiModel, String) -> List<MayBeProblem<ApiDocArticleData>>)? = null,
    private val baseParentData: (MutableSet<String>, ApiModel, String) -> MayBeProblem<ApiDocArticleData>,
    private val baseSchemaParentData: ((MutableSet<String>, ApiModel, String) -> MayBeProblem<ApiDocArticleData>)? = null,
    private val forbiddenNamesPromise: Promise<MutableSet<String>>
) {

    /**
     * Resolved lazily, so solutionProvider is not called at construction but on first use inside
     * the generation run.
     */
    private val solution by lazy { solutionProvider() }

    /**
     * Incremented only for articles that were actually created, including ones created before a
     * run stops early, and read by showFinishNotification.
     */
    private var generatedArticlesCount = 0

    /**
     * Collects problems from every step; generate returns this same instance to the caller.
     */
    private val problemHolder = ProblemHolder()

    /**
     * Filled from forbiddenNamesPromise in generate, then passed as the same mutable set to every
     * data provider call.
     */
    private lateinit var forbiddenNames: MutableSet<String>

    /**
     * Set only by a successful parseSpecFile; parentFolder and relativePath read vApiSpec, so they
     * must not be invoked before parsing succeeds.
     */
    private lateinit var vApiSpec: VirtualFile
    private lateinit var apiModel: ApiModel

    // Creates a uniquely named folder for the generated topics inside the default topic folder
    private val parentFolder: Cache1<HelpModule, VirtualFile> = cached { module: HelpModule ->
        val defaultFolder = module.defaultTopicFolder()
        // Only base names are compared, so an existing "petstore.md" blocks the name "petstore"
        // for a spec file "petstore.yaml".
        val existingNames = defaultFolder.children.map { it.nameWithoutExtension }.toSet()
        var parentFolderName = vApiSpec.nameWithoutExtension
        parentFolderName = UniqueNameGenerator.generateUniqueName(parentFolderName, existingNames)
        // If the created child is not a directory, topics go straight into the default topic
        // folder instead.
        defaultFolder
            .createChildDirectory(this, parentFolderName)
            .takeIf(VirtualFile::isDirectory)
            ?: defaultFolder
    }

    /**
     * Reference text from the generated topic folder to the spec file, ignoring DesignatedFolder
     * candidates; a null result makes both article generators produce nothing.
     */
    private val relativePath: Cache1<HelpModule, String?> = cached { module: HelpModule ->
        module.createMediaFileOriginClassifier(
            parentFolder.invoke(module),
        ).run {
            getAllCandidates(vApiSpec)
                .filterNot { it is MediaFileOrigin.DesignatedFolder }
                .firstOrNull()
                ?.referenceText
        }
    }

    /**
     * Generates the API documentation.
     *
     * @param parent The TOC element to insert the generated topics under
     * @param isNested Whether the generated topics should be marked as nested
     */
    fun generate(isNested: Boolean = false, parent: TocElement? = null): ProblemHolder {
        // The title is shown on the progress window; the actual work runs in the private overload.
        val title = StardustBundle.message("ApiDocGenerator.progress.window.title")
        // The returned holder is the same object the run writes its problems into.
        project.wrapInProgressThread(title) { progressIndicator -> generate(progressIndicator, parent, isNested) }
        return problemHolder
    }

    private fun generate(progressIndicator: ProgressIndicator, parent: TocElement?, isNested: Boolean) {
        // Parse spec file
        if (!parseSpecFile(progressIndicator)) return

        // Get forbidden names
        forbiddenNames = (forbiddenNamesPromise.blockingGet(5, TimeUnit.SECONDS) ?: emptySet()).toMutableSet()

        // Phase 2: Parsing
        progressIndicator.setProgress(.4, StardustBundle.message("ApiDocGenerator.progress.parsing.specification"))
        sleep(1000)
        progressIndicator.checkCanceled()

        // Phase 3: Creating topics
        progressIndicator.setProgress(.5, StardustBundle.message("ApiDocGenerator.progress.creating.topics"))
        sleep(1000)
        progressIndicator.checkCanceled()

        createApiDocArticle(progressIndicator, parent, isNested)
        progressIndicator.checkCanceled()

        // Phase 5: Adding to TOC
        progressIndicator.setProgress(.8, StardustBundle.message("ApiDocGenerator.progress.adding.to.toc"))
        sleep(1000)

        // Finish generation
        showFinishNotification()
    }

    /**
     * Returns false right after recording the first failure, so vApiSpec and apiModel are assigned
     * only when it returns true.
     */
    private fun parseSpecFile(progressIndicator: ProgressIndicator): Boolean {
        // Phase 1: Download spec file
        val specFilePath = try {
            // Any exception from download or path parsing, including an invalid local path, is
            // recorded as a download problem and logged only at debug level.
            resolveSpecFilePath(progressIndicator)
        } catch (e: Exception) {
            problemHolder.addProblem(cannotDownloadOpenApiFile(e.message))
            Logger.getInstance(ApiDocGenerator::class.java).debug(e)
            return false
        }

        // Registering the path first lets the following lookup return the cached entry; a null
        // entry is reported as a missing spec file.
        val apiCacheControlSystem = InternalApiDocsResourceControlSystem.get(project)
        apiCacheControlSystem.addFileToResource(specFilePath)
        val cachedFile = apiCacheControlSystem.getCachedFileFromResource(specFilePath) ?: run {
            problemHolder.addProblem(cannotFindSpecFile(specFilePath.toString()))
            return false
        }
        vApiSpec = cachedFile.virtualFile ?: run {
            problemHolder.addProblem(cannotFindSpecFileOnDrive())
            return false
        }

        // The cache content is read inside a read action and cast without a check to a possibly
        // null MayBeProblem of ApiModel.
        val problem = fastReadActionIfNeeded {
            @Suppress("UNCHECKED_CAST")
            cachedFile.contentHolder.cacheContent as MayBeProblem<ApiModel>?
        }

        // unwrapErrors forwards errors to the holder; a null model or missing content is reported
        // as a load failure for the spec path.
        apiModel = problem?.unwrapErrors { problemHolder.addProblem(it) } ?: run {
            Logger.getInstance(ApiDocGenerator::class.java).debug("Failed to load API model from cached file.")
            problemHolder.addProblem(cannotLoadModelFromSpecFile(specFilePath.toString()))
            return false
        }

        return true
    }

    private fun resolveSpecFilePath(progressIndicator: ProgressIndicator): Path {
        // A non-null result from isValidUrlOrNull is taken to mean the spec is remote and must be
        // downloaded.
        return if (apiSpecPath.isValidUrlOrNull() != null) {
            progressIndicator.setProgress(.2, StardustBundle.message("ApiDocGenerator.progress.downloading.specification"))
            // When downloadSpecFile returns null it has already recorded a problem, and error()
            // then throws into parseSpecFile, which adds a second, download problem.
            downloadSpecFile(apiSpecPath) ?: error("Failed to download the specification file.")
        } else {
            Paths.get(apiSpecPath)
        }
    }

    private fun downloadSpecFile(apiSpecPath: String): Path? {
        // Runs in a write command because findOrCreateOpenApiFolder may create the folder; only
        // the first configured OpenAPI folder name is used.
        val destinationFolder = writeCommandAction(
            solution,
            StardustBundle.message("ApiDocGeneratorDialog.create.designated.folder")
        ) {
            solution.currentProduct?.helpModule
                ?.let { module ->
                    module.getOpenApiFolderNames()
                        .firstOrNull()
                        ?.let { module.findOrCreateOpenApiFolder(it) }
                        ?.toNioPathOrNull()
                }
        } ?: run {
            problemHolder.addProblem(cannotFindOpenApiFolder())
            return null
        }

        // GENERATE_NEW_NAME keeps an existing file with the same name from being overwritten.
        return DownloadService.downloadFileToDirectory(
            url = URI.create(apiSpecPath),
            directory = destinationFolder,
            fileExistAction = DownloadService.FileExistAction.GENERATE_NEW_NAME
        )
    }

    private fun createApiDocArticle(progressIndicator: ProgressIndicator, baseParent: TocElement?, isNested: Boolean) {
        // With no current product or help module, the run ends here without recording a problem.
        val product = solution.currentProduct ?: return
        val module = product.helpModule ?: return

        // Global undo with a single name lets every created file and TOC change be undone as one
        // step.
        var builder: WriteCommandAction.Builder = WriteCommandAction.writeCommandAction(module.solution.baseComponent)
            .withGlobalUndo()
            .withGroupId(null)
            .withName(StardustBundle.message("ApiDocGenerator.schema.create.article.undo.comment"))
        createAndInsertArticles(builder, progressIndicator, baseParent, isNested, module, product)
    }

    private fun createAndInsertArticles(
        builder: WriteCommandAction.Builder,
        progressIndicator: ProgressIndicator,
        baseParent: TocElement?,
        isNested: Boolean,
        module: HelpModule,
        product: ProductProfile
    ) = builder.run<Throwable> {

        // The base topic is required: without it nothing else is created or inserted. The base
        // schema topic below is optional.
        val baseTopicCreated = generateSingleArticle(module, baseParentData) ?: return@run
        generatedArticlesCount++

        progressIndicator.checkCanceled()

        val baseSchemaTopicCreated = generateSingleArticle(module, baseSchemaParentData)
        if (baseSchemaTopicCreated != null) {
            generatedArticlesCount++
        }

        progressIndicator.checkCanceled()

        val endpointList = generateManyArticles(module, endpointsData)
        // Stops the whole run before any TOC insertion when checkAllCreated returns false; files
        // already created stay on disk and stay counted.
        if (!endpointList.checkAllCreated(progressIndicator)) return@run
        val endpointArticlesCreated = endpointList.filterNotNull()
        generatedArticlesCount += endpointArticlesCreated.size

        progressIndicator.checkCanceled()

        val schemaList = generateManyArticles(module, schemasData)
        if (!schemaList.checkAllCreated(progressIndicator)) return@run
        val schemaArticlesCreated = schemaList.filterNotNull()
        generatedArticlesCount += schemaArticlesCreated.size

        // The base topic goes under the caller's parent with the caller's isNested, and every
        // other topic is nested beneath it.
        val baseTocElement = solution.insertArticleToToc(
            product, baseTopicCreated, baseParent, isNested, openNewToc = false
        )

        progressIndicator.checkCanceled()

        endpointArticlesCreated.forEach { solution.insertArticleToToc(product, it, baseTocElement, true, false, false) }

        progressIndicator.checkCanceled()

        // Schema topics are added to the TOC only under a base schema topic; without one, their
        // files are created but not inserted.
        if (baseSchemaTopicCreated != null) {
            val baseSchemaTocElement = solution.insertArticleToToc(
                product, baseSchemaTopicCreated, baseTocElement, isNested = true, false, false
            )
            schemaArticlesCreated.forEach {
                solution.insertArticleToToc(
                    product, it, baseSchemaTocElement, isNested = true, false, false
                )
            }
        }

        progressIndicator.checkCanceled()

        // Saving, refreshing open files and the VFS, and restarting the analyzer make the new
        // files visible to the IDE and its code analysis.
        FileDocumentManager.getInstance().saveAllDocuments()
        SaveAndSyncHandler.getInstance()
            .refreshOpenFiles()
        VirtualFileManager.getInstance()
            .refreshWithoutFileWatcher(true)
        solution.restartCodeAnalyzer()
    }

    private fun generateSingleArticle(
        module: HelpModule,
        dataProvider: ((MutableSet<String>, ApiModel, String) -> MayBeProblem<ApiDocArticleData>)?
    ): Article? {
        // A null relative path or a null provider yields null, so the caller treats the article as
        // not created.
        val relativePath = this.relativePath.invoke(module) ?: return null
        dataProvider?.invoke(forbiddenNames, apiModel, relativePath)
            ?.unwrapErrors { problemHolder.addProblem(it) }
            ?.createFileFromApiDocArticleData(
                module,
                this.parentFolder.invoke(module),
                project
            )
            ?.also {
                return it
            }
        return null
    }

    private fun generateManyArticles(
        module: HelpModule,
        dataProvider: ((MutableSet<String>, ApiModel, String) -> List<MayBeProblem<ApiDocArticleData>>)?
    ): List<Article?> {
        val relativePath = this.relativePath.invoke(module) ?: return emptyList()
        // ProblemForwarder sends each problem to the holder; map can yield null entries for
        // articles whose files were not created, which checkAllCreated then inspects.
        return dataProvider?.invoke(forbiddenNames, apiModel, relativePath)
            ?.unwrapAll(ProblemForwarder(problemHolder))
            ?.map {
                it.createFileFromApiDocArticleData(
                    module,
                    this.parentFolder.invoke(module),
                    project
                )
            } ?: emptyList()
    }

    private fun showFinishNotification() {
        val notificationGroup = NotificationGroupManager.getInstance().getNotificationGroup("Writerside")
        // Exactly one topic uses the singular text; zero and every other count use the plural text
        // with the number.
        val content = if (generatedArticlesCount == 1) {
            StardustBundle.message(
                "ApiDocGenerator.finish.notification.content.one.topic"
            )
        } else {
            StardustBundle.message(
                "ApiDocGenerator.finish.notification.content.plural",
                generatedArticlesCount
            )
        }

        notificationGroup
            .createNotification(
                content = content,
                type = NotificationType.INFORMATION
            )
            .setTitle(
                StardustBundle.message("ApiDocGenerator.finish.notification.title")
            )
            .setIcon(AllIcons.Status.Success)
            .notify(project)
    }
}
