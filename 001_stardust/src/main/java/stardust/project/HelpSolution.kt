/*
 * Sets up Writerside help modules in an IDE project: it generates a project from import or starter
 * settings, creates the solution with its first module, and builds new module folders holding a
 * config, a variable list and a category list. The import path first deletes the default library
 * files, then runs SolutionWithModuleCreator under background progress. The starter path runs
 * createSolutionWithModule after a file refresh. createSolutionWithModule waits for indexing to
 * end before it removes old products, adds the new instance and adjusts the tool windows.
 * createHelpModule makes all its files inside one write command, then registers the folder with
 * the solution.
 */
package stardust.project

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.EmptyModuleType
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.roots.ModuleRootModificationUtil
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findDocument
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.text.UniqueNameGenerator
import com.intellij.writerside.imports.markdown.ImportSettings
import com.intellij.writerside.imports.markdown.MdFilesImporter
import com.intellij.writerside.imports.markdown.NewTopicData
import com.intellij.writerside.imports.markdown.StarterSettings
import com.intellij.writerside.newproject.refreshJustAfterBigChanges
import com.intellij.writerside.onboarding.ShowWelcomeAction
import com.intellij.writerside.toolwindow.forcePreviewToolWindow
import com.intellij.writerside.toolwindow.resizeWrsMainToolWindow
import com.intellij.writerside.ui.solution.FIRST_MODULE_NAME
import com.intellij.writerside.ui.solution.setupFirstModule
import com.intellij.writerside.ui.solution.changes.InstanceData
import com.intellij.writerside.ui.solution.changes.createHelpInstanceWithCustomTopic
import com.intellij.writerside.utils.writeCommandAction
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import nebula.util.ReadActionHelper
import nebula.util.getValidFileName
import stardust.project.dom.config.descriptor.ProductsSource
import stardust.util.StardustBundle
import stardust.util.Utils
import stardust.util.createFileFromTemplate
import kotlin.io.deleteRecursively

/**
 * Internal so other files in this package can log through it; the logger's category comes from the
 * InitializationTracker class.
 */
internal val LOG: Logger = Logger.getInstance(InitializationTracker::class.java)

private const val INITIALIZATION_MAX_TIMEOUT = 5000L

/**
 * Waits until the solution has finished initialization and returns its help modules.
 */
suspend fun HelpSolution.getInitializedHelpModules(): Map<String, HelpModule> {
    // Suspends until the tracker reports that initialization is done, so the returned map is not
    // read while it is still being filled.
    initializationTracker.waitForInitialization()

    return helpModules
}

/**
 * Prefers the current product's module and falls back to the first module; the result is null only
 * when neither exists.
 */
fun HelpSolution.getHelpModuleForNewInstance(): HelpModule? = let { it.currentProduct?.helpModule ?: it.getHelpModules().firstOrNull() }

fun ImportSettings.generateProject(project: Project, baseDir: VirtualFile, moduleRoot: Path) {
    // Runs before moduleDir is set and before the creator starts, so the creator works on a root
    // that no longer holds these files.
    removeDefaultLib(moduleRoot)

    this.moduleDir = moduleRoot

    // runBlocking holds the calling thread until the background task finishes; the settings object
    // is passed both as the creator's first and last argument.
    runBlocking(Dispatchers.IO) {
        withBackgroundProgress(
            project,
            StardustBundle.message("project.generator.progress.title"),
            action = SolutionWithModuleCreator(this@generateProject, baseDir, project, this@generateProject)
        )
    }
}

// Deletes the bundled default library files found under the module root
private fun removeDefaultLib(moduleRoot: Path) {
    // Files.walk opens a stream that must be closed, which `use` does. Matching is by file name at
    // any depth, so moduleRoot/topics/lib.md is deleted too.
    Files.walk(moduleRoot).use {
        it.filter { file ->
            listOf("lib.md", "Writerside_libraries.tree").contains(file.fileName.toString())
        }.forEach { file ->
            file.toFile().deleteRecursively()
        }
    }
}

fun StarterSettings.generateProject(
    project: Project,
    baseDir: VirtualFile,
    moduleRoot: Path,
) {
    this.moduleDir = moduleRoot

    // takeIf gives null when the flag is false, so createSolutionWithModule skips the instance
    // (data null) or the first topic (topic data null).
    val data = instanceData.takeIf { createHelpInstance }
    val myTopicData = topicData.takeIf { createFirstTopic }

    baseDir.refreshJustAfterBigChanges {
        createSolutionWithModule(project, data, myTopicData, null)
    }
}

internal fun createSolutionWithModule(
    project: Project,
    data: InstanceData?,
    myTopicData: NewTopicData?,
    importer: MdFilesImporter?,
) {
    val solution = HelpSolution.getInstance(project)

    solution.create()

    // When the solution has no module yet, a module named FIRST_MODULE_NAME is set up.
    val helpModule = solution.getHelpModuleForNewInstance() ?: solution.setupFirstModule(FIRST_MODULE_NAME)

    // The block runs later, once indexing ends, so the project may be closed by then; product
    // removal is guarded by isOpen for that reason.
    DumbService.getInstance(project).runWhenSmart {
        if (project.isOpen) {
            // Clears every product the module already lists before the new instance is added.
            helpModule.descriptor?.products?.forEach(ProductsSource::remove)
        }

        data?.let {
            // A first topic is requested only when topic data exists; otherwise the template and
            // topic arguments are null.
            val productsSource = data.createHelpInstanceWithCustomTopic(
                helpSolution = solution,
                helpModule = helpModule,
                isLibrary = false,
                createFirstTopic = myTopicData != null,
                myTopicData?.fileTemplate,
                myTopicData?.topic
            )

            if (importer != null) {
                // src may be null, and then nothing is added to the table of contents.
                val instance = ReadActionHelper.wrapperSlowOperationKnownIssue { productsSource.src }.value

                instance?.let { importer.addToToc(instance, true) }
            }
        }

        ShowWelcomeAction.reloadOnboardingIfOpened(project, ShowWelcomeAction.TargetPage.STARTING_PAGE)
        project.resizeWrsMainToolWindow()
        project.forcePreviewToolWindow(false)
    }
}

@Throws(IOException::class)
fun HelpSolution.createHelpModule(helpModuleName: String): HelpModule {
    // Fails before any write starts if the project has no directory.
    val projectRoot = ideaProject.guessProjectDir()
        ?: throw IllegalStateException("Could not find project root")

    return writeCommandAction(
        this,
        StardustBundle.message("instancesKt.command.name.create.new.module")
    ) {
        // The cleaned-up name is made unique against the names of the root's existing children;
        // for example, a second "docs" gets a different name.
        val safeHelpModuleName =
            UniqueNameGenerator.generateUniqueName(helpModuleName.getValidFileName(), projectRoot.children.map { it.name })

        val newHelpModuleDir = projectRoot.createChildDirectory(
            this,
            safeHelpModuleName.getValidFileName()
        ).apply {
            createChildDirectory(this@createHelpModule, "topics")
            createChildDirectory(this@createHelpModule, "images")
        }

        val cfg = solution.createFileFromTemplate(
            newHelpModuleDir,
            Utils.getBaseFileName("writerside.cfg"),
            "Writerside Project Descriptor"
        )

        // Commits the config document so the templates created next see its content; if no
        // document is found, it commits all documents.
        with(PsiDocumentManager.getInstance(ideaProject)) {
            cfg.findDocument()?.let { commitDocument(it) } ?: commitAllDocuments()
        }

        solution.createFileFromTemplate(
            newHelpModuleDir,
            Utils.getBaseFileName("v.list"),
            "Writerside Var List",

            "NAME" to "product",
            "VALUE" to "Writerside"
        )

        solution.createFileFromTemplate(
            newHelpModuleDir,
            Utils.getBaseFileName("c.list"),
            "Writerside Category List",

            "ID" to "wrs",
            "NAME" to "Writerside documentation"
        )

        // An IDE module is created only when the new folder is not already inside a content root;
        // its .iml path is the folder path plus ".iml".
        if (ideaProject.contentRootFor(newHelpModuleDir) == null) {
            ModuleManager.getInstance(ideaProject)
                .newModule("${newHelpModuleDir.path}.iml", EmptyModuleType.EMPTY_MODULE)
                .also { ModuleRootModificationUtil.addContentRoot(it, newHelpModuleDir) }
        }

        // The HelpModule returned here is what writeCommandAction and the function return.
        addHelpModule(newHelpModuleDir)
    }
}

private fun Project.contentRootFor(file: VirtualFile) = ProjectRootManager.getInstance(this)
    .fileIndex.getContentRootForFile(file)

/**
 * Turns the vararg pairs into a map; a null result becomes an IllegalStateException that names the
 * root, the file and the template.
 */
fun HelpSolution.createFileFromTemplate(
    root: VirtualFile,
    fileName: String,
    template: String,
    vararg fields: Pair<String, String>
) = createFileFromTemplate(root, fileName, template, ideaProject, mapOf(*fields))
    ?: throw IllegalStateException("Failed to create $root/$fileName based on `$template`")

/**
 * With no current product, the id passed is the string "null". The result is null when no product,
 * module or folder is found.
 */
fun HelpSolution.getCurrentProductConfigFolder() = getProductById(currentProduct?.id.toString())
    ?.helpModule
    ?.findBuildConfigurationFolder()
