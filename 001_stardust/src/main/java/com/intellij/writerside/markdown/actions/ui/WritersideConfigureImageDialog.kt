/*
 * The insert-image dialog for Writerside topics. Besides the Markdown dialog's fields it has a
 * button to pick the image file, starting in the module's first image folder. A file in one of the
 * module's image folders is written as its bare name, which topics resolve through those folders;
 * any other file is written with its full path, so the caller can copy it into an image folder
 * before the reference is inserted.
 */
package com.intellij.writerside.markdown.actions.ui

import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import org.intellij.plugins.markdown.images.editor.ConfigureImageDialog
import stardust.project.HelpModule
import stardust.project.getImagesFolders
import stardust.util.StardustBundle

class WritersideConfigureImageDialog(
    project: Project,
    private val module: HelpModule,
    /** The topic the image goes into; the file picker falls back to its folder. */
    private val topicFile: VirtualFile?,
    title: String,
) : ConfigureImageDialog(project, title) {

    override fun createCenterPanel(): JComponent {
        val fields = super.createCenterPanel()
        val browseButton = JButton(StardustBundle.message("writerside.configure.image.dialog.browse"))
        browseButton.addActionListener { chooseImageFile() }
        val buttonRow = JPanel(BorderLayout())
        buttonRow.add(browseButton, BorderLayout.EAST)
        val panel = JPanel(BorderLayout(0, 4))
        panel.add(fields, BorderLayout.CENTER)
        panel.add(buttonRow, BorderLayout.SOUTH)
        return panel
    }

    private fun chooseImageFile() {
        val imageFolders = module.getImagesFolders()
        val startAt = imageFolders.firstOrNull() ?: topicFile?.parent
        val chosen = FileChooser.chooseFile(
            FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor(), contentPanel, project, startAt
        ) ?: return
        // Only a file directly inside an image folder can be named by its bare name.
        val inImageFolder = imageFolders.any { chosen.parent == it }
        pathField.text = if (inImageFolder) chosen.name else chosen.path
        if (descriptionField.text.isBlank()) {
            descriptionField.text = chosen.nameWithoutExtension
        }
    }
}
