/*
 * Adds a new help instance to a help module: it writes the instance's tree file, can create a
 * first topic from a file template, and registers a product entry in the module descriptor.
 * createHelpInstance delegates to createHelpInstanceWithCustomTopic. That function checks its
 * inputs and picks the topic name and template through prepareFirstTopicData before any write. It
 * then runs createTreeFile and the descriptor edits inside one write command. createTreeFile
 * either builds the profile from templates, unpacking bundled starter images first when needed, or
 * writes a minimal XML profile through createFile.
 */
package com.intellij.writerside.ui.solution.changes

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.io.ZipUtil
import com.intellij.writerside.analytics.InstanceUsageCollector
import com.intellij.writerside.newproject.WritersideProjectGeneratorBase
import com.intellij.writerside.onboarding.isOnboardingOpened
import com.intellij.writerside.utils.writeCommandAction

import java.util.Locale

import nebula.util.CapsUtils
import nebula.util.ReadActionHelper
import nebula.util.Utils

import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.createFileFromTemplate
import stardust.project.findNotExistingTopicFile
import stardust.project.findOrCreateDefaultImageFolder
import stardust.project.findOrCreateDefaultTopicFolder
import stardust.project.getOrCreateBuildProfiles
import stardust.project.dom.config.descriptor.Ihp
import stardust.project.dom.config.descriptor.ProductsSource
import stardust.util.StardustBundle

/**
 * Create new instance in current product
 *
 * @param helpSolution current HelpSolution
 * @param helpModule   current HelpModule
 * @param isLibrary    is created instance is library
 *
 * @return new instance
 */
fun InstanceData.createHelpInstance(
  helpSolution         : HelpSolution,
  helpModule           : HelpModule,
  isLibrary            : Boolean,
  createStarterFiles   : Boolean = true
): ProductsSource {
  // Null template and title let prepareFirstTopicData choose the defaults: the starter topic for a
  // module's first instance, an empty MD topic otherwise.
  return createHelpInstanceWithCustomTopic(
    helpSolution         = helpSolution,
    helpModule           = helpModule,
    isLibrary            = isLibrary,
    createFirstTopic     = createStarterFiles,
    topicTemplate        = null,
    topicTitle           = null
  )
}


/**
 * Create new instance in current product with custom topic
 *
 * @param helpSolution    current HelpSolution
 * @param helpModule      current HelpModule
 * @param isLibrary       is created instance is library
 * @param createFirstTopic create first topic or not (default: true)
 * @param topicTemplate   template of the topic
 * @param topicTitle      title of the topic
 *
 * @return new instance
 */
fun InstanceData.createHelpInstanceWithCustomTopic(
  helpSolution         : HelpSolution,
  helpModule           : HelpModule,
  isLibrary            : Boolean,
  createFirstTopic     : Boolean = true,
  topicTemplate        : String?,
  topicTitle           : String?
): ProductsSource {
  // Fails before any file or descriptor is touched, so invalid data leaves the project unchanged.
  require(isValid()) { "I am not valid: $this" }

  // The descriptor receives the new product entry, and its containing file is handed to the write
  // command.
  val helpModuleDescriptor = requireNotNull(helpModule.descriptor) { "I need project file: $helpModule " }

  // Computed outside the write action; it reads file templates and existing topic files to choose
  // a name that is not taken.
  val firstTopicData = if (createFirstTopic) prepareFirstTopicData(
    helpModuleDescriptor = helpModuleDescriptor,
    topicTemplate        = topicTemplate,
    topicTitle           = topicTitle,
    helpModule           = helpModule
  ) else null


  // Logged before the write command runs, so the event is recorded whether or not the creation
  // later succeeds.
  InstanceUsageCollector.logCreate(helpSolution.ideaProject, id)

  // Deferred as a lambda so every file and descriptor change happens inside writeCommandAction;
  // its value is the product returned by addProduct.
  val createNewHelpInstanceAction = {
    val newTreeFile = createTreeFile(helpSolution, helpModule, firstTopicData)

    helpModuleDescriptor.addProduct().apply {
      src.setStringValue(newTreeFile.name)

      // Blank web path or version values are skipped, so no empty attribute is written.
      webPath.takeIf { it.isNotBlank() }?.let { this.webPublicationPath.setStringValue(it) }
      this@createHelpInstanceWithCustomTopic.version.takeIf { it.isNotBlank() }?.let { this.version.setStringValue(it) }

      // Matches the new entry by id in the solution's product list; with no match, the library
      // flag, build profiles, current-product switch and editor opening are all skipped.
      helpSolution.productList().find { it.id.stringValue == this@createHelpInstanceWithCustomTopic.id }?.let {
        // A library instance only gets the is-library attribute; it is neither made current nor
        // given build profile settings.
        if (isLibrary) {
          it.root
            ?.baseElement
            ?.setAttribute("is-library", "true")
        }
        else {
          it.helpModule?.let { configureBuildProfiles(it, this@createHelpInstanceWithCustomTopic.id) }
          helpSolution.currentProduct = it
        }
        // The first topic is opened in the editor only while onboarding is not shown.
        if (helpSolution.ideaProject.isOnboardingOpened().not()) {
          it.tocElements?.firstOrNull()?.baseTopic?.openInEditor()
        }
      }
    }
  }

  // Whatever the write command returns, the new product, becomes this function's result.
  return ReadActionHelper.wrapperSlowOperationKnownIssue {
    writeCommandAction(
      project = helpSolution,
      name = StardustBundle.message("instancesKt.command.name.create.new.instance"),
      psiFiles = arrayOf(helpModuleDescriptor.xmlElement?.containingFile),
      action = createNewHelpInstanceAction
    )
  }
}

internal fun InstanceData.configureBuildProfiles(helpModule: HelpModule, instanceId: String) {
  with(helpModule.getOrCreateBuildProfiles()) {
    // Stores the inverse of indexed, so an instance with indexed = false is marked noindex = true.
    setNoindexContent(instanceId, null, !indexed)
  }
}

/**
 * Create new tree-file for instance
 *
 * @return new file
 */
fun InstanceData.createTreeFile(helpSolution: HelpSolution, helpModule: HelpModule, topicData : CreateTopicData?): VirtualFile {
  if (topicData != null) {
    // Bundled images are copied first so the starter topic's image references exist.
    if (topicData.topicTemplate == "Writerside Starter MD Topic") createResourcesForStarterProject(helpModule)
    // Falls back to the module root when no default topic folder can be found or created.
    val topicRoot = helpModule.findOrCreateDefaultTopicFolder() ?: helpModule.root
    // The topic gets TITLE and ID from the topic data, and the tree profile then points its start
    // page at this topic's file name.
    val topic = helpSolution.createFileFromTemplate(topicRoot, topicData.topicName, topicData.topicTemplate, "TITLE" to topicData.topicTitle, "ID" to topicData.topicName)
    return helpSolution.createFileFromTemplate(
      helpModule.root,
      id,
      "Writerside Instance Profile",
      "id" to id,
      "name" to name,
      "page" to topic.name,
    )
  }
  // Without a topic, writes a minimal profile; id and name are XML-escaped, so a name like "A & B"
  // is written as "A &amp; B".
  return helpSolution.createFile(
    helpModule.root,
    "$id.tree",
    """
                <?xml version="1.0" encoding="UTF-8"?>
                <!DOCTYPE instance-profile
                        SYSTEM "https://resources.jetbrains.com/writerside/1.0/product-profile.dtd">

                <instance-profile id="${StringUtil.escapeXmlEntities(id)}"
                                 name="${StringUtil.escapeXmlEntities(name)}">

                </instance-profile>
                """.trimIndent()
  )
}

private fun InstanceData.prepareFirstTopicData(
  helpModuleDescriptor: Ihp,
  topicTemplate: String?,
  topicTitle: String?,
  helpModule: HelpModule
): CreateTopicData {
  // The first instance of a module with no explicit template always gets the fixed name
  // starter-topic and the starter template.
  var firstTopicTemplate = null as String?
  var firstTopicTitle    = null as String?
  var firtsTopicFileName = null as String?
  if(helpModuleDescriptor.products.isEmpty() && topicTemplate == null) {
    // first instance without an explicit template - create first topic with name `starter-topic` and with the starter template
    firtsTopicFileName = "starter-topic"
    firstTopicTemplate = "Writerside Starter MD Topic"
    firstTopicTitle = "About " + name
  }
  else  {
    val templateManager = FileTemplateManager.getInstance(helpModule.ideaProject)
    // An internal template is tried first, then all templates are searched by exact name.
    val fileTemplate    = templateManager.findInternalTemplate(topicTemplate ?: "Writerside Empty MD Topic")
      ?: templateManager
        .getAllTemplates()
        .find { fileTemplate -> fileTemplate.name == topicTemplate }

    // An unknown template name silently falls back to the empty MD topic template.
    firstTopicTemplate = fileTemplate?.name ?: "Writerside Empty MD Topic"
    val ttl = topicTitle ?: name
    // The file name is derived from the title, then made unique among existing topic files, and
    // the extension is stripped so topicName carries none.
    val baseName = Utils.getSafeBaseName(ttl, CapsUtils.DEFAULT_LOCALE.toLocale(), null)
    firtsTopicFileName = helpModule
      .findNotExistingTopicFile(baseName, fileTemplate?.extension ?: "md")
      .substringBeforeLast(".")

    // The title defaults to "About " plus the instance name, e.g. "About My Docs".
    firstTopicTitle = topicTitle ?: ("About " + name)
  }
  return CreateTopicData(
    topicName = firtsTopicFileName,
    topicTitle = firstTopicTitle,
    topicTemplate = firstTopicTemplate
  )
}

private fun createResourcesForStarterProject(helpModule: HelpModule) {
  val starterTemplateZIP = "/projectTemplates/starterTemplate.zip"
  // The images folder is resolved before unpacking, so a missing folder fails without temp files
  // being created.
  val helpModuleImagesDir = helpModule.findOrCreateDefaultImageFolder() ?: error("Can't find images dir in help module")
  // use closes the resource stream even when one of the error calls below throws.
  WritersideProjectGeneratorBase::class.java.getResourceAsStream(starterTemplateZIP).use {
    if (it == null) error("Can't find bundled template: $starterTemplateZIP")
    val tmpZip = FileUtilRt.createTempFile("wrs", ".zip", true)
    FileUtil.writeToFile(tmpZip, FileUtil.loadBytes(it))
    val tmpDir = FileUtilRt.createTempDirectory("temp", "Dir")
    ZipUtil.extract(tmpZip.toPath(), tmpDir.toPath(), null)
    FileUtil.delete(tmpZip)
    // Expects the archive's first top-level entry to be a folder that contains an images
    // directory.
    val templateImagesDir = tmpDir.listFiles()?.first()?.listFiles()?.find { it.name == "images" } ?: error("Can't find images dir in bundled template")

    FileUtil.copyDirContent(templateImagesDir, helpModuleImagesDir.toNioPath().toFile())
    // Recursive refresh makes the VFS see the files copied through java.io.
    helpModuleImagesDir.refresh(true, true)
    FileUtil.delete(tmpDir)
  }
}

private fun HelpSolution.createFile(root: VirtualFile, fileName: String, newText: String): VirtualFile {
  val msg = "Failed to create $root/$fileName"
  // createFileIfNotExists yields null for an existing file, which is reported as an error instead
  // of overwriting it.
  val newFile = stardust.util.Utils.createFileIfNotExists(fileName, root, ideaProject) ?: error("$msg: it already exists")
  // Any write or refresh failure is rethrown as IllegalStateException with the path in the message
  // and the original cause kept.
  return runCatching {
    val bytes = newText.toByteArray(charset("UTF-8"))
    newFile.setBinaryContent(bytes)
    newFile.refresh(false, false)
    newFile
  }.getOrElse { throw IllegalStateException("$msg: ${it.message}", it) }
}

/**
 * Keeps the lowercase initial of each space-separated word, dropping empty parts from repeated
 * spaces: "My Help Docs" gives "mhd", and a blank name gives "".
 */
fun String.convertNameToInstanceId(): String = split(" ").filter { it.isNotBlank() }.map { it.first() }.joinToString("").lowercase(Locale.ROOT)
