/*
 * Asks where an image from outside the module goes: one of the module's designated image folders
 * and a file name, proposed unique in the solution. On OK the folder is found or created (and then
 * declared in the module configuration), the processor writes the file in one write command, and
 * the callback gets the new file, or null when it could not be written. Cancel calls nothing.
 * copyFileToDesignatedFolderWithDialog runs the dialog for a file on disk and returns the copy.
 */
package com.intellij.writerside.markdown.actions.ui

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.actions.paste.CopyVirtualFileProcessor
import com.intellij.writerside.helpers.generateUniqueDefaultImageName
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.io.IOException
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.findOrCreateImageFolder
import stardust.project.getImageFolderNames
import stardust.util.StardustBundle

class AddImageToDesignatedFolderDialog(
    private val project: Project,
    private val module: HelpModule,
    title: String,
    designatedFolderNames: List<String>,
    /** Where the image comes from, shown to the user; null for an image that exists only in memory. */
    private val sourcePath: String?,
    proposedName: String,
    private val processor: AddFileProcessor,
    private val onFileAdded: (VirtualFile?) -> Unit,
) : DialogWrapper(project) {

    private val folderCombo = ComboBox(designatedFolderNames.toTypedArray())
    private val nameField = JTextField(proposedName, 30)

    init {
        setTitle(title)
        init()
    }

    override fun createCenterPanel(): JComponent {
        val panel = JPanel(GridBagLayout())
        var row = 0
        fun addRow(label: String, component: JComponent) {
            val labelConstraints = GridBagConstraints().apply {
                gridx = 0; gridy = row; anchor = GridBagConstraints.LINE_START; insets = Insets(2, 0, 2, 8)
            }
            val componentConstraints = GridBagConstraints().apply {
                gridx = 1; gridy = row; weightx = 1.0; fill = GridBagConstraints.HORIZONTAL; insets = Insets(2, 0, 2, 0)
            }
            panel.add(JLabel(label), labelConstraints)
            panel.add(component, componentConstraints)
            row++
        }
        if (sourcePath != null) {
            addRow(StardustBundle.message("writerside.add.image.dialog.source"), JLabel(sourcePath))
        }
        addRow(StardustBundle.message("writerside.add.image.dialog.folder"), folderCombo)
        addRow(StardustBundle.message("writerside.add.image.dialog.name"), nameField)
        return panel
    }

    override fun getPreferredFocusedComponent(): JComponent = nameField

    private val selectedFolderName: String?
        get() = folderCombo.selectedItem as? String

    private val enteredName: String
        get() = nameField.text.trim()

    /**
     * The name must be a plain file name that is not taken yet in the chosen folder; a folder that
     * does not exist yet has no names taken.
     */
    override fun doValidate(): ValidationInfo? {
        val name = enteredName
        if (name.isEmpty() || name.contains('/') || name.contains('\\')) {
            return ValidationInfo(StardustBundle.message("writerside.add.image.dialog.name.invalid"), nameField)
        }
        val folderName = selectedFolderName
            ?: return ValidationInfo(StardustBundle.message("writerside.add.image.dialog.folder.missing"), folderCombo)
        if (module.findChild(folderName)?.findChild(name) != null) {
            return ValidationInfo(StardustBundle.message("writerside.add.image.dialog.name.exists", name, folderName), nameField)
        }
        return null
    }

    override fun doOKAction() {
        val folderName = selectedFolderName ?: return
        val name = enteredName
        super.doOKAction()
        val addedFile = WriteCommandAction.runWriteCommandAction(project, Computable<VirtualFile?> {
            try {
                module.findOrCreateImageFolder(folderName)?.let { folder -> processor.addFile(this, folder, name) }
            } catch (e: IOException) {
                LOG.warn("Cannot add $name to $folderName", e)
                null
            }
        })
        onFileAdded(addedFile)
    }

    private companion object {
        val LOG = Logger.getInstance(AddImageToDesignatedFolderDialog::class.java)
    }
}

/**
 * Offers to copy the file at [proposedFilePath] into a designated image folder of the module that
 * holds [topic]. Returns the copy, or null when the user cancels, the file or the module cannot be
 * found, or the copy fails.
 */
fun copyFileToDesignatedFolderWithDialog(project: Project, topic: VirtualFile, proposedFilePath: String): VirtualFile? {
    val solution = HelpSolution.getInstance(project)
    val module = solution.getModuleForFile(topic) ?: return null
    val sourceFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(proposedFilePath) ?: return null
    var copiedFile: VirtualFile? = null
    AddImageToDesignatedFolderDialog(
        project,
        module,
        StardustBundle.message("writerside.add.image.dialog.title"),
        module.getImageFolderNames(),
        sourceFile.path,
        generateUniqueDefaultImageName(solution, sourceFile.name),
        CopyVirtualFileProcessor(sourceFile),
    ) { copiedFile = it }.show()
    return copiedFile
}
