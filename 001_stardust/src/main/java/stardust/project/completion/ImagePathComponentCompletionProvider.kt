/*
 * Offers completion entries for image paths, listing images from a module's designated folder and
 * single image files beside the path. Both kinds of entry show the image's width and height, read
 * from the platform image index. Folder entries can carry an insert handler that, when the chosen
 * image lives in another help module, adds an "origin" attribute naming that module to the
 * enclosing tag.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.xml.XmlTag
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.completion.MediaPathComponentCompletionProvider.MediaPathComponent.ChildFile
import stardust.project.completion.MediaPathComponentCompletionProvider.MediaPathComponent.DesignatedFolderFile
import stardust.util.StardustBundle

class ImagePathComponentCompletionProvider(addOriginAttribute: Boolean = false) :
    MediaPathComponentCompletionProvider() {

    /**
     * Set only when the constructor asks for it, so by default folder entries are inserted without
     * any origin handling.
     */
    private val insertHandler: InsertHandler<LookupElement>? = if (addOriginAttribute) {
        AddOriginInsertHandler
    } else null

    object AddOriginInsertHandler : InsertHandler<LookupElement> {
        override fun handleInsert(context: InsertionContext, item: LookupElement) {

            /**
             * If the image belongs to another module
             * - Add "origin" attribute to the enclosing tag.
             */

            val project = context.project

            // Entries other than designated-folder files, and images with no PSI file or no help
            // module, end the handler without changes.
            val component = item.`object` as? DesignatedFolderFile ?: return
            val imageFile = PsiManager.getInstance(project).findFile(component.file) ?: return
            val imageModule = HelpSolution.moduleForPsiElement(imageFile) ?: return

            val targetFile = context.file.originalFile
            val targetModule = HelpSolution.getInstance(project).getModuleForFile(targetFile)

            // A target file with no module gives null here, which differs from the image's module,
            // so "origin" is still added.
            if (targetModule != imageModule) {
                val elementAt = PsiUtilCore.getElementAtOffset(context.file, context.startOffset)
                // Passing false lets the element itself count when it is already a tag, so the
                // nearest tag, including that element, receives the attribute.
                val tag = PsiTreeUtil.getParentOfType(elementAt, XmlTag::class.java, false)
                tag?.setAttribute("origin", imageModule.name)
            }
        }
    }

    override fun MutableList<LookupElement>.addDesignatedFolderComponents(
        module: HelpModule,
        prefixMatcher: PrefixMatcher,
    ) {
        // Keeps the first image for each file name, so two "logo.png" files in different folders
        // yield a single entry.
        val images = module.imageList().distinctBy { it.file.name }
        for (image in images) {
            val file = image.file
            val info = image.image
            val description = StardustBundle.message("converters.img.from", info.width, info.height)
            val component = DesignatedFolderFile(file, description, insertHandler)
            add(component.createLookupElement())
        }
    }

    /**
     * A file passes this check only when the image index holds info for it.
     */
    override val directoryChecker = MediaPathComponentCompletionProvider.DirectoryChecker { file, project ->
        hasImageInfo(file, project)
    }

    private fun hasImageInfo(file: VirtualFile, project: Project): Boolean {
        val info = org.intellij.images.index.ImageInfoIndex.getInfo(file, project)
        return info != null
    }

    override fun createChildFileComponent(file: VirtualFile, project: Project, prefix: String): ChildFile? {
        // Files without indexed image info get no child component (null), so non-image files never
        // get a size description.
        val info = org.intellij.images.index.ImageInfoIndex.getInfo(file, project) ?: return null
        val description = StardustBundle.message("converters.img.from", info.width, info.height)
        return ChildFile(file, description, prefix)
    }

    override fun getExtendedCompletionAdvertisementMessage(): String {
            // Shows the first keyboard shortcut bound to the CodeCompletion action, to tell the
            // user that invoking completion again widens the search.
            val shortcut = KeymapUtil.getFirstKeyboardShortcutText("CodeCompletion")
            return StardustBundle.message("completion.press.again.to.search.in.all.project.images", shortcut)
        }
}
