/*
 * Builds the path-component suggestions for icon src completion. First it lists the files in the
 * module's icon designated folders for the current product, each labelled with its pixel size.
 * Then it asks every icon completion extension for external icons whose names match the prefix and
 * are not already listed. When browsing folders, image files become child components. Choosing a
 * designated-folder item replaces the typed token with the file's name.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.extensions.IconCompletionContributorExtension
import com.intellij.writerside.nebula.services.DesignatedFolderKind
import com.intellij.writerside.nebula.services.DesignatedFolderService
import com.intellij.writerside.nebula.services.withNebula
import com.intellij.writerside.util.loadIconData
import nebula.core.config.buildprofiles.Icons
import nebula.core.config.buildprofiles.findIconsForProduct
import nebula.core.content.article.tags.isImageFile
import nebula.core.project.HelpModule as NebulaHelpModule
import org.intellij.images.index.ImageInfoIndex
import stardust.project.HelpModule
import stardust.util.StardustBundle

class IconSrcComponentCompletionProvider : MediaPathComponentCompletionProvider() {
    override fun MutableList<LookupElement>.addDesignatedFolderComponents(
        module: HelpModule,
        prefixMatcher: PrefixMatcher,
    ) {
        val components = this
        val project = module.ideaProject
        val designatedFolderService = DesignatedFolderService.getInstance(project)
        // This is null when the solution has no current product, and it is passed on as null to
        // both folder lookups.
        val currentProductId = module.solution.currentProduct?.id?.stringValue

        // Filled while walking the designated folders so the extension filter below can skip
        // external icons that share a name with a listed file.
        val knownFileNames = mutableSetOf<String>()

        designatedFolderService.processFiles(DesignatedFolderKind.ICON_FILES, module.name, currentProductId) { file ->
            val iconData = loadIconData(project, file)
            val dimensions = iconData.dimensions
            // The loaded image is used as the lookup icon only when canBeIcon holds; otherwise the
            // extension-based icon is used. The size text, such as "16x16", is shown either way.
            val icon = iconData.takeIf { it.canBeIcon }?.icon ?: file.getIconByExtension()

            val componentToInsert = MediaPathComponent.DesignatedFolderFile(
                file = file,
                typeText = "${dimensions.width}x${dimensions.height}",
                insertHandler = insertHandler,
                icon = icon,
            )

            components += componentToInsert.createLookupElement()
            knownFileNames += file.name

            // Lets a cancelled completion stop the folder walk between files.
            ProgressManager.checkCanceled()
        }

        // Holds the first icon designated folder, or null if there is none, and each external
        // component receives it as its save target.
        val outputStreamToSaveExternalIconsTo = designatedFolderService.getDesignatedFolders(
            DesignatedFolderKind.ICON_FILES,
            module.name,
            currentProductId
        ).firstOrNull()

        val elements = mutableListOf<IconCompletionContributorExtension.ExternalFile>()
        // Each extension receives a name filter. For example, with prefix "ar", "arrow.svg" is
        // accepted unless a designated-folder file is already named arrow.svg.
        IconCompletionContributorExtension.EP_NAME.extensions.forEach { e ->
            elements.addAll(e.getIconCompletionElements(project) { fileName ->
                prefixMatcher.prefixMatches(fileName) && fileName !in knownFileNames
            })
        }

        // Weight, type text, icon and the stream provider are taken unchanged from the extension's
        // element.
        for (e in elements) {
            val component = MediaPathComponent.ExternalFile(
                fileName = e.fullFileName,
                weight = e.weight,
                fileNameToInputStreamProvider = e.fileNameToInputStreamProvider,
                project = project,
                virtualFileToSaveFileTo = outputStreamToSaveExternalIconsTo,
                typeText = e.typeText,
                icon = e.icon,
            )
            components += component.createLookupElement()
        }
    }

    /**
     * The message names the first keyboard shortcut bound to CodeCompletion, so the user knows
     * which keys search all project images.
     */
    override fun getExtendedCompletionAdvertisementMessage(): String {
            val shortcut = KeymapUtil.getFirstKeyboardShortcutText("CodeCompletion")
            return StardustBundle.message("completion.press.again.to.search.in.all.project.images", shortcut)
        }

    override fun createChildFileComponent(
        file: VirtualFile,
        project: Project,
        prefix: String,
    ): MediaPathComponent.ChildFile? {
        // Returns null for a non-image file, and also for an image with no ImageInfoIndex entry,
        // so the width and height shown always come from the index.
        return if (file.isImageFile) {
            val info = ImageInfoIndex.getInfo(file, project) ?: return null
            val typeText = StardustBundle.message("converters.img.from", info.width, info.height)
            MediaPathComponent.ChildFile(file, typeText, prefix)
        } else {
            null
        }
    }

    /**
     * The cast assumes this handler is attached only to DesignatedFolderFile lookups, as in
     * addDesignatedFolderComponents. Replacement runs from the offset of the element at
     * startOffset, or from startOffset if no element is found, up to tailOffset.
     */
    private val insertHandler = InsertHandler<LookupElement> { context, item ->
        val component = item.`object` as MediaPathComponent.DesignatedFolderFile

        val iconFileName = component.file.name

        val end = context.tailOffset

        val element = context.file.findElementAt(context.startOffset)
        val start = element?.textOffset ?: context.startOffset

        context.document.replaceString(start, end, iconFileName)
    }

    /**
     * Calls fileAction on each file in iteration order and collects their names. Files that share
     * a name yield one set entry.
     */
    private fun collectFileNamesWithAction(
        files: Collection<VirtualFile>,
        fileAction: (VirtualFile) -> Unit,
    ): MutableSet<String> {
        val existingNames = mutableSetOf<String>()

        for (it in files) {
            fileAction(it)
            existingNames += it.name
        }

        return existingNames
    }

    /**
     * Calls action only inside withNebula, when the solution has a current product and the build
     * profiles return icons for it; otherwise it returns without calling it.
     */
    private fun findIconsForProduct(module: HelpModule, action: (Icons, NebulaHelpModule) -> Unit) {
        val ideaProject = module.ideaProject
        ideaProject.withNebula { solutionWrapper ->
            val solution = solutionWrapper.solution
            val nebulaModule = solutionWrapper.currentModule
            val currentProductId = solution.currentProduct?.id ?: return@withNebula
            nebulaModule.buildProfiles.findIconsForProduct(currentProductId)?.let {
                action(it, nebulaModule)
            }
        }
    }
}
