/*
 * Base for path completion that adds the files of one designated folder kind to the lookup list,
 * next to the child files built by the shared MediaPathComponentCompletionProvider.
 * Designated-folder items carry an insert handler that replaces the whole element under the caret
 * with the file name. Child files show their file type name as tail text. Subclasses only choose
 * the folder kind, and no advertisement message is shown.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.services.DesignatedFolderKind
import com.intellij.writerside.nebula.services.DesignatedFolderService
import stardust.project.HelpModule

abstract class DesignatedFolderServiceFileComponentProviderBase(
    private val designedFolderKind: DesignatedFolderKind,
) : MediaPathComponentCompletionProvider() {

    /**
     * The handler casts the lookup object to DesignatedFolderFile, so it works only for items
     * created in addDesignatedFolderComponents.
     */
    private val insertHandler = InsertHandler<LookupElement> { context: InsertionContext, item: LookupElement ->
        val iconFileName = (item.`object` as MediaPathComponent.DesignatedFolderFile).file.name
        val end = context.tailOffset
        // Replace from the start of the element under the caret, not only the typed prefix
        val element = context.file.findElementAt(context.startOffset)
        // If no element is found at the start offset, replacement starts where completion began.
        val start = element?.textOffset ?: context.startOffset
        context.document.replaceString(start, end, iconFileName)
    }

    override fun MutableList<LookupElement>.addDesignatedFolderComponents(
        module: HelpModule,
        prefixMatcher: PrefixMatcher,
    ) {
        // Files are looked up by folder kind and module name. The prefix matcher is not applied
        // here, so every file of that kind is added.
        DesignatedFolderService.getInstance(module.ideaProject).getFiles(designedFolderKind, module.name)
            .forEach {
                val component = MediaPathComponent.DesignatedFolderFile(
                    file = it,
                    typeText = "",
                    insertHandler = insertHandler
                )
                val lookupElement = component.createLookupElement()
                add(lookupElement)
            }
    }

    override fun createChildFileComponent(
        file: VirtualFile,
        project: Project,
        prefix: String,
    ): MediaPathComponent.ChildFile {
        return MediaPathComponent.ChildFile(
            file = file,
            typeText = file.fileType.name,
            prefix = prefix,
        )
    }

    override fun getExtendedCompletionAdvertisementMessage(): String? = null
}
