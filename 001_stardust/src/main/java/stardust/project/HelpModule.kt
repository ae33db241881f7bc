/*
 * Extension functions on HelpModule that find or create the module's images, OpenAPI, topics and
 * build-configuration folders, taking folder names from the module descriptor and falling back to
 * "images", "specifications" and "topics". The create helpers add a descriptor entry for a new
 * folder unless one already names it. Topics are listed from the article-titles file index, and
 * that list is used to pick an unused topic file name. Build profiles and labels.list are created
 * from internal file templates when they are missing.
 */
package stardust.project

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findOrCreateDirectory
import com.intellij.openapi.vfs.resolveFromRootOrRelative
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.writerside.indexes.ArticleTitlesIndexer
import java.io.File
import java.io.IOException
import nebula.core.model.IdGenerator
import nebula.util.readActionIfNeeded
import stardust.markdown.isWritersideTopicFile
import stardust.project.dom.config.containers.BuildProfiles
import stardust.ui.topic.PresentableTopic
import stardust.util.Utils

/**
 * Configured names with no matching child folder are dropped, so the result can be shorter than
 * the name list.
 */
fun HelpModule.getImagesFolders() = getImageFolderNames().mapNotNull(this::findChild)

/**
 * A null descriptor or an empty images list gives ["images"]; blank-dir entries are dropped after
 * the empty check.
 */
fun HelpModule.getImageFolderNames() = descriptor?.getImages()?.takeIf { it.isNotEmpty() }
    ?.mapNotNull { it.dir.stringValue } ?: listOf("images")

@Suppress("MemberVisibilityCanBePrivate")
fun VirtualFile.createNestedChildDirs(folderName: String): VirtualFile {
  // Blank segments from leading, trailing or doubled separators are skipped, so "a//b/" walks a
  // then b.
  val folders = folderName.split(File.separator)
    .filter(String::isNotBlank)
  var currentFolder: VirtualFile = this
  for (folder in folders)
    currentFolder = currentFolder.findOrCreateDirectory(folder)
  return currentFolder
}

/**
 * Returns the first configured images folder of the module, creating it under the root if missing.
 */
fun HelpModule.findOrCreateDefaultImageFolder(): VirtualFile? {
  val folder =
    getImageFolderNames()
      .firstOrNull() ?: return null
  // Only a direct child of root is looked up or created; a nested name is not split here.
  return root.findChild(folder)
    ?: root.createChildDirectory(this@findOrCreateDefaultImageFolder.solution, folder)
}

fun HelpModule.findOrCreateImageFolder(folderName: String): VirtualFile? =
  findChild(folderName) ?: createImageFolder(folderName)

/**
 * Creates a single media folder inside of the project.
 *
 * @param folderName The name of the folder.
 * @return Returns the `VirtualFile` of the created folder, or null if it could not be created.
 */
fun HelpModule.createImageFolder(folderName: String): VirtualFile? {
  try {
    // An invalid root yields null without an exception; otherwise the new folder gets an images
    // entry in the descriptor unless one already uses that dir.
    return root.takeIf(VirtualFile::isValid)
      ?.createChildDirectory(this@createImageFolder, folderName)
      ?.also {
        val descriptor = descriptor ?: return@also
        val images = descriptor.getImages()
        if (images.none { it.dir.stringValue == folderName }) {
          val addImages = descriptor.addImages()
          addImages.dir.stringValue = folderName
        }
      }
  } catch (exn: IOException) {
    // The IOException is only logged, and control falls through to return null.
    thisLogger().warn("Unable to create a designated media folder '$folderName' in module '${name}'")
  }
  return null
}

val HelpModule.openApiFolders
  get() = getOpenApiFolderNames().mapNotNull(this::findChild)

fun HelpModule.getOpenApiFolderNames() = descriptor?.openapi?.takeIf { it.isNotEmpty() }
    ?.mapNotNull { it.dir.stringValue } ?: listOf("specifications")

fun HelpModule.findOrCreateOpenApiFolder(folderName: String): VirtualFile? =
  findChild(folderName) ?: createOpenApiFolder(folderName)

/**
 * Creates a single OpenApi folder inside of the project.
 *
 * @param folderName The name of the folder.
 * @return Returns the `VirtualFile` of the created folder, or null if it could not be created.
 * @see createImageFolder
 */
fun HelpModule.createOpenApiFolder(folderName: String): VirtualFile? {
  try {
    // Same steps as createImageFolder, but the folder is registered as an openapi entry.
    val folder = root.takeIf(VirtualFile::isValid)
      ?.createChildDirectory(this@createOpenApiFolder, folderName)
      ?.also {
        val descriptor = descriptor ?: return@also
        val openapi = descriptor.openapi
        if (openapi.none { it.dir.stringValue == folderName }) {
          val addOpenapi = descriptor.addOpenapi()
          addOpenapi.dir.stringValue = folderName
        }
      }
    return folder
  } catch (exn: IOException) {
    thisLogger()
      .warn("Unable to create a designated media folder '$folderName' in module '${name}'")
  }
  return null
}

/**
 * The solution's current product config folder wins; only without it is the nested build
 * configuration path created under root.
 */
fun HelpModule.findOrCreateCurrentProductConfigFolder(): VirtualFile =
  solution.getCurrentProductConfigFolder()
    ?: root.createNestedChildDirs(buildConfigurationFolderName)

fun HelpModule.getTopicsFolders() = getTopicFolderNames().mapNotNull(this::findChild)

fun HelpModule.findOrCreateDefaultTopicFolder() =
  getTopicFolderNames()
    .firstOrNull()
    ?.let { folder ->
      root.findChild(folder)
        ?: root.createChildDirectory(solution, folder)
    }

/**
 * Returns the owning topics folder, or null if [file] isn't a descendant of
 * any configured topics folder in this module.
 */
fun HelpModule.getTopicsFolderOf(file: VirtualFile): VirtualFile? =
  topicsFolders.firstOrNull { folder -> VfsUtil.isAncestor(folder, file, false) }

fun HelpModule.defaultTopicFolder(): VirtualFile = topicsFolders.firstOrNull() ?: root

fun HelpModule.topicList() = readActionIfNeeded {

  val result = mutableListOf<PresentableTopic>()

  // Looks up the "title" key across searchScope; returning true from the callback keeps the scan
  // going, and files that are not Writerside topics are skipped.
  FileBasedIndex.getInstance().processValues(
    ArticleTitlesIndexer.NAME,
    "title",
    null,
    { topicFile, title ->
      if (topicFile.isWritersideTopicFile(ideaProject)) {
        val topic: PresentableTopic =
          PresentableTopic(title.defTitle.title, topicFile)
        result += topic
      }
      true
    },
    searchScope
  )

  result
}

/**
 * A candidate must be free both among indexed topic names anywhere in the module and at its path
 * in the default topic folder; e.g. with intro.md taken, "intro" gives intro-1.md.
 */
fun HelpModule.findNotExistingTopicFile(baseName: String, extension: String = "md"): String {
  val existingTopicFileNames = topicList()
    .map { it.file.name }
    .toSet()

  val defaultTopicFolder = defaultTopicFolder()

  return possibleTopicFileNames(baseName, extension)
    .filterNot(existingTopicFileNames::contains)
    .filter { defaultTopicFolder.findFileByRelativePath(it) == null }
    .first()
}

// Candidates: "name.ext", then "name-1.ext" up to "name-100.ext".
private fun possibleTopicFileNames(baseName: String, extension: String): Sequence<String> = sequence {
  yield("$baseName.$extension")
  for (i in 1..100) {
    yield("$baseName-$i.$extension")
  }
  // Reached only after all 101 candidates are rejected, so first() fails with this error.
  error("Too many possibilities.")
}

/**
 * Parses buildprofiles.xml from the build configuration folder into its DOM model; null if the
 * file or its DOM is absent.
 */
val HelpModule.buildProfiles: BuildProfiles?
  get() = Utils.getDomFile(
    psiFileFromVirtual(findFileByName("buildprofiles.xml", findBuildConfigurationFolder())),
    BuildProfiles::class.java
  )

fun HelpModule.getOrCreateBuildProfiles(): BuildProfiles {
  buildProfiles
    ?.let { return it }
  // Only root's direct child is checked here, unlike findOrCreateCurrentProductConfigFolder.
  val cfg =
    root.findChild(buildConfigurationFolderName)
      ?: root.createChildDirectory(this, buildConfigurationFolderName)
  val created =
    cfg.createChildData(this, "buildprofiles.xml")
  // single() throws unless exactly one internal template has this name.
  val template =
    FileTemplateManager.getInstance(solution.baseComponent).internalTemplates.toList()
      .single { it.name == "Writerside Build Profiles" }
  created
    .setBinaryContent(template.text.toByteArray())
  return psiFileFromVirtual(created)
    .let { Utils.getDomFile(it, BuildProfiles::class.java) }
    ?.also { domBuildProfile ->
      val buildProfilesTag = domBuildProfile.xmlTag
        ?: return@also
      // Adds one build-profile tag per product whose isLibrary is not true (null counts), each
      // with the product's uniqueId as instance and an empty variables child.
      productList().filter { it.isLibrary.value != true }.forEach { prod ->
        val t = buildProfilesTag.createChildTag(
          "build-profile", null, "", false
        )
        t.setAttribute("instance", prod.uniqueId)
        val variables = t.createChildTag(
          "variables", null, "", false
        )
        t.addSubTag(variables, false)
        buildProfilesTag.addSubTag(t, false)
      }
    }
    ?: throw AssertionError("Never happens")
}

/**
 * Falls back to IdGenerator.DEFAULT when there is no descriptor or it names no generator.
 */
fun HelpModule.getidGenerator(): IdGenerator = descriptor?.findIdGenerator() ?: IdGenerator.DEFAULT

/**
 * Unlike getImageFolderNames, the empty check runs after dropping entries with no dir value, so this
 * list is never empty.
 */
fun HelpModule.getTopicFolderNames() =
  descriptor?.topics
    ?.mapNotNull { it.dir.stringValue }
    ?.takeIf { it.isNotEmpty() } ?: listOf("topics")

fun HelpModule.createLabelsListIfNotExists() {
  val labels = root.resolveFromRootOrRelative("labels.list")
  // Returns early when labels.list exists.
  if (labels != null && labels.exists()) return
  val template = FileTemplateManager.getInstance(solution.baseComponent)
    .run {
      internalTemplates.single { it.name == "Writerside Labels List" }
    }
  // The file is written with java.io at root's path rather than through VirtualFile methods.
  val labelsFile = File(root.path).resolve("labels.list")
  labelsFile.createNewFile()
  labelsFile.writeBytes(template.text.toByteArray())
}
