/*
 * Finds image files in a help project that nothing references, reports the result in a
 * notification, and offers to delete them. A scan starts on a fresh instance holding the project.
 * It takes either the Project view selection or the project's whole image list, expands
 * directories into image files, and checks each image with a reference search. The count picks
 * which notification and actions appear. Removal runs later from a notification action, either for
 * every found image or for those left checked in a dialog, and each deletion is its own write
 * action.
 */
package stardust.actions.images

import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.currentThreadCoroutineScope
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.PsiManager
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.panel
import nebula.util.ImageName
import nebula.util.ImageUtils
import nebula.util.readActionIfNeeded
import stardust.project.HelpSolution
import stardust.util.StardustBundle.message
import stardust.util.Utils
import stardust.util.Writerside
import java.io.IOException
import javax.swing.JComponent
import javax.swing.JTree
import kotlinx.coroutines.launch

class UnusedImagesFinder : AnAction() {

    override fun getActionUpdateThread(): ActionUpdateThread =
        ActionUpdateThread.BGT

    /**
     * Set by actionPerformed before launchScan; each method that reads it needs that to have
     * happened first.
     */
    internal lateinit var project: Project

    override fun actionPerformed(event: AnActionEvent) {
        // Each run gets its own instance, which stores the project for the notification and removal
        // callbacks; with no project in the event, nothing runs.
        val finder = UnusedImagesFinder()
        finder.project = getEventProject(event) ?: return
        finder.launchScan(event)
    }

    private fun launchScan(event: AnActionEvent) {
        // The search runs as a cancellable background task. A null result ends the run here with
        // no notification.
        currentThreadCoroutineScope().launch {
            val title = message("actions.images.looking.for.unused.images")
            val unusedImages = withBackgroundProgress(
                project,
                title,
                true,
                UnusedImagesCollector(this@UnusedImagesFinder, event)
            ) ?: return@launch
            // The count picks the message: 0 gives a plain notice, 1 gives a single remove action,
            // and 2 or more add a second action that opens the checkbox dialog to choose files.
            when (unusedImages.size) {
                0 -> {
                    showNotification(message("actions.images.no.unused.images"))
                }

                1 -> {
                    val title = message("actions.images.remove.unused.image")
                    val removeUnusedImageAction = createRemoveUnusedImagesAction(title, unusedImages)
                    val message = message("actions.images.one.unused.image")
                    showNotification(message, actions = setOf(removeUnusedImageAction))
                }

                else -> {
                    val removeUnusedImagesAction =
                        createRemoveUnusedImagesAction(message("actions.images.remove.unused.images"), unusedImages)
                    val showUnusedImagesAction =
                        createShowUnusedImagesAction(message("actions.images.show.unused.images"), unusedImages)
                    val title = message("actions.images.N.unused.images", unusedImages.size)
                    showNotification(title, actions = setOf(removeUnusedImagesAction, showUnusedImagesAction))
                }
            }
        }
    }

    /**
     * Uses the event's selected files only while the Project tool window is active. If that window
     * is missing or inactive, isActive is null or false, so every image the solution lists is
     * checked. A missing event selection gives an empty array.
     */
    internal fun getSelectedFiles(event: AnActionEvent): Array<VirtualFile> {
        val projectToolWindow = ToolWindowManager.getInstance(project).getToolWindow("Project")
        val solution = HelpSolution.getInstance(project)
        return when (projectToolWindow?.isActive) {
            true -> event.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY) ?: emptyArray()
            else -> readActionIfNeeded { solution.imageList().map { it.file }.toTypedArray() }
        }
    }

    /**
     * Returns null, after telling the user, when the selection holds no image files. Otherwise it
     * returns the unreferenced subset, which may be empty.
     */
    internal fun collectUnusedImages(selectedFiles: Array<VirtualFile>): Set<VirtualFile>? {
        val imagesToCheck = getAllImagesRecursively(selectedFiles)
        if (imagesToCheck.isEmpty()) {
            showNotification(message("actions.images.no.images.to.check.title"), message("actions.images.no.images.to.check.text"))
            return null
        }
        return getUnusedImages(imagesToCheck)
    }

    /**
     * Every message from this class goes through Utils.log with popups set to NEVER, so results
     * land in the notification log, not in a tooltip.
     */
    private fun showNotification(title: @NlsSafe String, content: @NlsSafe String? = null, actions: Set<NotificationAction> = emptySet()) {
        val notification = createNotification(title, content, actions)
        Utils.log(notification, project, Writerside.ShowPopupTooltip.NEVER)
    }

    private fun createNotification(title: @NlsSafe String, content: @NlsSafe String?, actions: Set<NotificationAction>): Notification {
        val group = message("actions.images.unused.images.notification.group")
        val type = NotificationType.INFORMATION
        val notification = when {
            // Null or blank content uses the title-only constructor, so no empty body line
            // appears.
            content == null || content.isBlank() -> Notification(group, title, type)
            else -> Notification(group, title, content, type)
        }
        actions.forEach { notification.addAction(it) }
        return notification
    }

    private fun createRemoveUnusedImagesAction(
        title: @NlsSafe String,
        unusedImages: Set<VirtualFile>
    ): NotificationAction =
        NotificationAction.createSimple(title) { removeUnusedImages(unusedImages) }

    private fun createShowUnusedImagesAction(
        title: @NlsSafe String,
        unusedImages: Set<VirtualFile>
    ): NotificationAction = NotificationAction.createSimple(title) {
        // Copies the set before handing it to the dialog. On OK only the checked files are
        // removed; on cancel nothing happens.
        val dialog = UnusedImagesDialog(project, unusedImages.toSet())
        when (dialog.showAndGet()) {
            true -> removeUnusedImages(dialog.selectedFiles)
            else -> {}
        }
    }

    private fun removeUnusedImages(imageFiles: Set<VirtualFile>) {
        // Deletion is not cancellable. The final count is the size of the requested set, so files
        // that no longer exist are still counted.
        currentThreadCoroutineScope().launch {
            val title = message("actions.images.removing.images")
            withBackgroundProgress(
                project,
                title,
                false,
                UnusedImagesRemover(this@UnusedImagesFinder, imageFiles)
            )
            showNotification(message("actions.images.removed.N.images", imageFiles.size))
        }
    }

    internal fun removeUnusedImage(imageFile: VirtualFile) {
        // A file already gone is skipped. The delete must run inside a write action.
        if (!imageFile.exists()) return
        ApplicationManager.getApplication().runWriteAction {
            try {
                imageFile.delete(this)
            } catch (e: IOException) {
                LOG.info("Exception in UnusedImagesFinder.IndividualImageNotification.remove(): cannot remove image", e)
            }
        }
    }

    /**
     * Directories are walked in full; plain files are kept only if some ImageIO reader can handle
     * them. The set drops duplicates: selecting a folder and an image inside it yields that image
     * once.
     */
    private fun getAllImagesRecursively(selected: Array<VirtualFile>): Set<VirtualFile> {
        val images = mutableSetOf<VirtualFile>()
        for (file in selected) {
            if (file.isDirectory) {
                VfsUtilCore.visitChildrenRecursively(file, MyFileVisitor(images))
            } else if (ImageUtils.hasImageIoReaders(file)) {
                images.add(file)
            }
        }
        return images.toSet()
    }

    /**
     * Adds every readable non-directory file it meets to the shared set.
     */
    private class MyFileVisitor(
        private val images: MutableSet<VirtualFile>
    ) : VirtualFileVisitor<VirtualFile>() {
        override fun visitFile(file: VirtualFile): Boolean {
            if (!file.isDirectory && ImageUtils.hasImageIoReaders(file))
                images += file
            // Returning true lets the walk go into every subdirectory.
            return true
        }
    }

    /**
     * An image is unused only when its own reference search finds nothing. Files that PsiManager
     * cannot resolve are skipped, so they are never reported.
     */
    private fun getUnusedImages(images: Set<VirtualFile>): Set<VirtualFile> {
        val unusedImages = mutableSetOf<VirtualFile>()
        val solution = HelpSolution.getInstance(project)
        val psiManager = PsiManager.getInstance(project)

        for (imageFile in images) {
            val baseImageName = ImageName.of(imageFile.name).nonDark().toString()
            // A name that differs from its non-dark form marks a dark variant. If the base image
            // resolves and has at least one reference, the variant counts as used and its own
            // search is skipped. An unreferenced base, or a missing one, falls through to search
            // the variant itself.
            if (baseImageName != imageFile.name) { // if the image may have dark version
                val psiBaseImageFile = readActionIfNeeded { solution.findImage(baseImageName) } // basic image file
                if (psiBaseImageFile != null &&
                    ReferencesSearch.search(psiBaseImageFile).any()
                ) continue // basic image file is used, no need to check the dark variant
            }
            val psiImageFile = readActionIfNeeded { psiManager.findFile(imageFile) } ?: continue // not psi file
            if (ReferencesSearch.search(psiImageFile).none()) unusedImages.add(imageFile)
        }

        return unusedImages.toSet()
    }

    /**
     * Shows the candidate files as a flat checkbox list under a hidden root. After OK,
     * selectedFiles gives the files the user left checked.
     */
    private class UnusedImagesDialog(
        project: Project,
        private val files: Set<VirtualFile>
    ) : DialogWrapper(project) {

        /**
         * Assigned in createCenterPanel, which DialogWrapper.init() triggers, so selectedFiles may
         * be read only after init.
         */
        private var checkboxTree: CheckboxTree? = null

        init {
            title = message("actions.images.remove.unused.images.dialog.title")
            init()
        }

        override fun createCenterPanel(): JComponent {
            // The root carries no file and is hidden. Each child holds one VirtualFile, so the
            // tree is one level deep.
            val rootNode = CheckedTreeNode(null)
            for (file in files) {
                rootNode.add(CheckedTreeNode(file))
            }
            checkboxTree = MyCheckboxTree(rootNode).apply { isRootVisible = false }
            val scrollPane = JBScrollPane(checkboxTree)
            return panel {
                row {
                    label(message("actions.images.remove.unused.images.dialog.label"))
                }
                row {
                    cell(scrollPane)
                }
                row {
                    button(message("actions.images.remove.unused.images.dialog.clear.all.button")) {
                        selectAll(rootNode, false)
                    }
                    button(message("actions.images.remove.unused.images.dialog.select.all.button")) {
                        selectAll(rootNode, true)
                    }
                }
            }
        }

        /**
         * Sets each direct child of the node. Since nodes have no children of their own, this
         * covers the whole list. The repaint is needed because setting node state here does not
         * refresh the view itself.
         */
        private fun selectAll(node: CheckedTreeNode, state: Boolean) {
            node.children().asSequence().forEach {
                checkboxTree?.setNodeState(it as CheckedTreeNode, state)
            }
            checkboxTree?.repaint() // must repaint
        }

        val selectedFiles: Set<VirtualFile>
            get() {
                val selectedFiles = mutableSetOf<VirtualFile>()
                // Walks the root's children and collects the file held by each checked node.
                val rootNode = checkboxTree?.model?.root as CheckedTreeNode
                rootNode.children().asSequence()
                    .map { it as CheckedTreeNode }
                    .filter { it.isChecked }
                    .forEach { selectedFiles += it.userObject as VirtualFile }
                return selectedFiles.toSet()
            }

        private class MyCheckboxTree(rootNode: CheckedTreeNode) :
            CheckboxTree(MyCheckboxTreeCellRenderer(), rootNode) {
            /**
             * Changes only this node's own flag, leaving its parent and siblings as they are. The
             * selectAll buttons therefore set each node one at a time.
             */
            override fun setNodeState(node: CheckedTreeNode, checked: Boolean) {
                node.isChecked = checked
            }
        }

        /**
         * Draws each node as its file name only. The root, or any node without a VirtualFile, gets
         * no text.
         */
        private class MyCheckboxTreeCellRenderer : CheckboxTree.CheckboxTreeCellRenderer(true) {
            override fun customizeRenderer(
                tree: JTree?,
                value: Any?,
                selected: Boolean,
                expanded: Boolean,
                leaf: Boolean,
                row: Int,
                hasFocus: Boolean
            ) {
                if (value is CheckedTreeNode) {
                    when (val userObject = value.userObject) {
                        is VirtualFile -> textRenderer.append(userObject.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Used only to record failed deletions.
         */
        private val LOG = Logger.getInstance(UnusedImagesFinder::class.java)
    }
}
