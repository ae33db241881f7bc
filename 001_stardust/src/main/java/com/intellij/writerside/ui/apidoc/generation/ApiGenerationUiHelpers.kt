/*
 * Helpers behind the API reference generation dialog: they find the current product module, copy a
 * chosen specification file into the project, pick unique instance names and ids, and start the
 * generator, showing each reported problem as an error dialog. copyFileToProject first picks a
 * destination, either the designated OpenAPI folder (found or created inside a write command) or
 * the project root when no product module exists. It then chooses a file name that does not clash,
 * copies the file on a progress thread and writes the new path back into the dialog's text field
 * on the UI thread. generateInstance creates a new instance before building a generator bound to
 * it, while generateTopics builds one for the given project. The validation helpers read text from
 * JBTextField components and accept a URL only when isHttpProtocol holds.
 */
package com.intellij.writerside.ui.apidoc.generation

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.io.toNioPathOrNull
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.util.text.UniqueNameGenerator
import com.intellij.writerside.analytics.ApiGenerateDocActionUsageCollector
import com.intellij.writerside.nebula.services.withNebula
import com.intellij.writerside.nebula.util.findProjectRoot
import com.intellij.writerside.ui.solution.SolutionTree
import com.intellij.writerside.ui.solution.changes.InstanceData
import com.intellij.writerside.ui.solution.changes.convertNameToInstanceId
import com.intellij.writerside.utils.writeCommandAction
import java.io.IOException
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.nameWithoutExtension
import nebula.core.compiler.ProblemHolder
import nebula.core.model.getOriginalPsiFile
import nebula.util.isHttpProtocol
import org.jetbrains.annotations.Nls
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.dom.config.items.trees.TocElement
import stardust.project.findOrCreateOpenApiFolder
import stardust.project.getOpenApiFolderNames
import stardust.util.StardustBundle

/**
 * Sets the fraction before the text; ProgressIndicator expects the fraction in the 0.0 to 1.0
 * range.
 */
internal fun ProgressIndicator.setProgress(progress: Double, @Nls text: String) {
  fraction = progress
  setText(text)
}

internal fun ProblemHolder.unwrapGeneratorErrors(project: Project) {
  // One modal dialog per problem, shown one after another; an empty list shows nothing.
  for (problem in problemsList) {
    Messages.showErrorDialog(
      project,
      problem.getFullMessage(),
      StardustBundle.message("ApiDocGenerator.error.generating.api.reference.title"),
    )
  }
}

internal fun Project.findCurrentProductModule(): HelpModule? {
  val logger: Logger = Logger.getInstance(Project::class.java)
  // A missing product is normal and is logged only at debug level, while a product without a help
  // module is logged as an error; both cases return null.
  val product = HelpSolution.getInstance(this).currentProduct ?: run {
    if (logger.isDebugEnabled) logger.debug("Unable to determine current product. Valid case when adding new documentation.")
    return null
  }
  return product.helpModule
    .also {
      if (it == null) logger.error("Unable to determine module. Please check project configuration.")
    }
}

/**
 * Takes the first of the module's OpenAPI folder names; null when there is no module or the list
 * is empty.
 */
@NlsSafe
internal fun ApiGenerationDialog.findDestinationFolder(): String? =
  project.findCurrentProductModule()?.getOpenApiFolderNames()?.firstOrNull()

internal fun ApiGenerationDialog.copyFileToProject() {
  // An unparsable path is logged and the copy is abandoned.
  val specificationPath = specificationTextField.text.toNioPathOrNull() ?: run {
    Logger.getInstance(ApiGenerationDialog::class.java).error("Invalid path provided: ${specificationTextField.text}")
    return
  }

  // Without a current product module the file goes to the project root
  val destinationPath = if (project.findCurrentProductModule() == null) getProjectRootPath() else getDesignatedFolderPath()

  if (destinationPath == null) {
    Logger.getInstance(ApiGenerationDialog::class.java).debug("Unable to determine destination path.")
    return
  }

  // Existing entry names feed UniqueNameGenerator, so a name already in the folder gets a
  // distinguishing addition before the original extension.
  val existingFiles = destinationPath.listDirectoryEntries().map { it.fileName.toString() }
  val destinationFile = destinationPath.resolve(
    UniqueNameGenerator.generateUniqueName(
      specificationPath.fileName.nameWithoutExtension,
      "",
      ".${specificationPath.fileName.extension}",
      existingFiles
    )
  )

  // The copy runs under a progress thread, and the field update is posted to the event dispatch
  // thread through invokeLater because Swing components must be changed there.
  project.wrapInProgressThread(
    StardustBundle.message("ApiDocGeneratorDialog.copy.file.to.project.action.link", destinationFile)
  ) {
    try {
      Files.copy(specificationPath, destinationFile)
      ApplicationManager.getApplication().invokeLater {
        specificationTextField.text = destinationFile.toString()
      }
    }
    catch (ex: IOException) {
      // On failure the field keeps the original path.
      Logger.getInstance(ApiGenerationDialog::class.java).error("Error copying file: ${ex.message ?: "Unknown error"}")
    }
  }
}

/**
 * Runs as a write command on the current module's descriptor file because
 * findOrCreateOpenApiFolder may create the folder; each lookup that fails makes the result null.
 */
private fun ApiGenerationDialog.getDesignatedFolderPath(): Path? =
  writeCommandAction(
    HelpSolution.getInstance(project),
    StardustBundle.message("ApiDocGeneratorDialog.create.designated.folder"),
    project.withNebula { it.currentModule.descriptor?.getOriginalPsiFile() }
  ) {
    val folderName = findDestinationFolder() ?: return@writeCommandAction null
    val module = project.findCurrentProductModule() ?: return@writeCommandAction null
    val folder = module.findOrCreateOpenApiFolder(folderName) ?: return@writeCommandAction null
    folder.toNioPathOrNull()
  }

/**
 * Null when the project root cannot be found or has no NIO path.
 */
private fun ApiGenerationDialog.getProjectRootPath(): Path? =
  project.findProjectRoot()?.toNioPathOrNull()
    ?: run {
      Logger.getInstance(ApiGenerationDialog::class.java).debug("Unable to determine project root.")
      null
    }

/**
 * The id is derived from the already unique name and is then made unique again against existing
 * ids. If a product already uses the base name, both the name and the id get distinct variants.
 */
internal fun getApiDocInstanceNameAndId(tree: SolutionTree): Pair<String, String> {
  val (productNames, productIds) = getForbiddenNamesAndIds(tree)

  val baseParentName = StardustBundle.message("ApiDocGenerator.base.parent.article.name")
  val name = UniqueNameGenerator.generateUniqueName(baseParentName, productNames)
  val id = UniqueNameGenerator.generateUniqueName(name.convertNameToInstanceId(), productIds)

  return Pair(name, id)
}

private fun getForbiddenNamesAndIds(tree: SolutionTree): Pair<List<String>, List<String>> {
  val productList = tree.solution.productList()
  // Products whose id has no string value add no id, but their names are still listed.
  return productList.map { it.name } to productList.mapNotNull { it.id.stringValue }
}

internal fun Project.generationFailedMessage(@NlsSafe message: String) {
  Messages.showInfoMessage(
    this,
    message,
    StardustBundle.message("ApiDocGenerator.error.generating.api.reference.title")
  )
}

internal fun ApiDocGenerationDialogData.generateInstance(tree: SolutionTree, project: Project) {
  val (name, id) = getApiDocInstanceNameAndId(tree)
  val instanceData = InstanceData(name, id)
  // The instance is created first, and generation goes ahead only when that instance exposes a
  // help solution.
  val helpSolution = tree.createWrsInstance(false, instanceData, false).helpSolution

  if (helpSolution == null) {
    project.generationFailedMessage(StardustBundle.message("ApiDocGeneratorDialog.error.solution.not.found"))
    return
  }

  // The generator and its error dialogs use the new instance's own IDE project, not the project
  // parameter.
  val generator = prepareApiDocGenerator(helpSolution.ideaProject)
    .withHelpSolution(helpSolution)
    .build()

  // Logged before generate runs, so attempts that end in problems are counted too.
  ApiGenerateDocActionUsageCollector.logGenerationTriggered(this, true)
  generator.generate().unwrapGeneratorErrors(helpSolution.ideaProject)
}

/**
 * No instance is created; topics go under the given TOC element, which may be null.
 */
internal fun ApiDocGenerationDialogData.generateTopics(parent: TocElement?, isNested: Boolean, project: Project) {
  val generator = prepareApiDocGenerator(project).build()

  ApiGenerateDocActionUsageCollector.logGenerationTriggered(this)
  generator.generate(isNested, parent).unwrapGeneratorErrors(project)
}

/**
 * Null when the component is not a JBTextField.
 */
internal val ValidationInfoBuilder.text: String? get() = (component as? JBTextField)?.text

internal fun ValidationInfoBuilder.isUrl(): Boolean = this.text?.isHttpProtocol() ?: false

/**
 * Strings that fail isHttpProtocol, or that URI.create rejects, give null instead of throwing.
 */
internal fun String.isValidUrlOrNull(): URI? = if (isHttpProtocol()) {
  try {
    URI.create(this)
  }
  catch (e: Exception) {
    null
  }
}
else null
