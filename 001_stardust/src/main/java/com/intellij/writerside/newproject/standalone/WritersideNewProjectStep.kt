/*
 * The root step of the standalone IDE's New Project dialog: one entry per project generator the
 * plugin registers, the main generators first, then the playgrounds, then any other generators by
 * name. Choosing an entry asks for the settings and the folder of the new project, opens the
 * project and lets the generator fill it.
 */
package com.intellij.writerside.newproject.standalone

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.module.EmptyModuleType
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.roots.ModuleRootModificationUtil
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.platform.ProjectGeneratorPeer
import java.awt.BorderLayout
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JPanel
import stardust.util.StardustBundle

private val GENERATORS: ExtensionPointName<DirectoryProjectGenerator<*>> =
  ExtensionPointName.create("com.intellij.directoryProjectGenerator")

public class WritersideNewProjectStep : DefaultActionGroup() {
  init {
    val generators = GENERATORS.extensionList
    val standalone = generators.filterIsInstance<StandaloneIdeProjectGenerator<Any?>>()
    val main = standalone.filter { it.category == StandaloneIdeProjectGenerator.Category.MAIN }
      .sortedWith(MainGeneratorComparator())
    val playground = standalone.filter { it.category == StandaloneIdeProjectGenerator.Category.PLAYGROUND }
      .sortedWith(PlaygroundGeneratorComparator())
    @Suppress("UNCHECKED_CAST")
    val others = (generators - standalone.toSet()).map { it as DirectoryProjectGenerator<Any?> }
      .sortedWith(NameComparator())

    // A separator goes between the non-empty parts only.
    listOf(main, playground, others).filter { it.isNotEmpty() }.forEachIndexed { index, part ->
      if (index > 0) addSeparator()
      part.forEach { generator -> add(GenerateProjectAction(generator)) }
    }
  }

  private class GenerateProjectAction<T>(private val generator: DirectoryProjectGenerator<T>) : DumbAwareAction(
    (generator as? StandaloneIdeProjectGenerator<*>)?.standaloneIdeSpecificLabel ?: generator.name,
    generator.description,
    generator.logo,
  ) {
    override fun actionPerformed(e: AnActionEvent) {
      val peer = generator.createPeer()
      val dialog = SettingsDialog(generator.name, peer)
      if (!dialog.showAndGet()) return

      val location = Path.of(dialog.location)
      Files.createDirectories(location)
      val baseDir = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(location) ?: return
      val project = ProjectManager.getInstance().loadAndOpenProject(location.toString()) ?: return
      val moduleManager = ModuleManager.getInstance(project)
      // A project opened on an empty folder may have no module yet: the folder then gets one.
      val module = moduleManager.modules.firstOrNull() ?: WriteAction.compute<Module, RuntimeException> {
        moduleManager.newModule(location.resolve("${project.name}.iml"), EmptyModuleType.EMPTY_MODULE)
          .also { ModuleRootModificationUtil.addContentRoot(it, baseDir) }
      }
      generator.generateProject(project, baseDir, peer.settings, module)
    }
  }

  /**
   * Asks for the generator's settings and the folder of the new project, which must be given and
   * must not hold anything yet.
   */
  private class SettingsDialog<T>(title: String, private val peer: ProjectGeneratorPeer<T>) : DialogWrapper(true) {
    private val locationField = TextFieldWithBrowseButton().apply {
      addBrowseFolderListener(null, FileChooserDescriptorFactory.createSingleFolderDescriptor())
    }

    val location: String get() = locationField.text.trim()

    init {
      this.title = title
      init()
    }

    override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply {
      add(locationField, BorderLayout.NORTH)
      add(peer.getComponent(locationField) { initValidation() }, BorderLayout.CENTER)
    }

    override fun doValidate(): ValidationInfo? {
      if (location.isEmpty()) return ValidationInfo(StardustBundle.message("ui.wizard.new.project.location.empty"), locationField)
      val path = Path.of(location)
      if (Files.exists(path) && (!Files.isDirectory(path) || Files.list(path).use { it.findAny().isPresent })) {
        return ValidationInfo(StardustBundle.message("ui.wizard.new.project.location.not.empty"), locationField)
      }
      return peer.validate()
    }
  }
}
