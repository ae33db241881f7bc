/*
 * Common base for image and icon file symbols: it holds the PsiFile, searches the whole project
 * scope and uses the file name as the rename target name.
 */
package com.intellij.writerside.navigation.model

import com.intellij.find.usages.api.UsageHandler
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import nebula.core.project.HelpModule
import stardust.util.resolveMediaPathToPsiFile

abstract class WritersideMediaFileSymbol(override val psiFile: PsiFile) : WritersideFileSymbol {

    /**
     * The platform's empty usage handler, labelled with the file name.
     */
    override val usageHandler: UsageHandler
        get() = UsageHandler.createEmptyUsageHandler(psiFile.name)

    override val maximalSearchScope: SearchScope?
        get() = GlobalSearchScope.allScope(psiFile.project)

    override val targetName: String
        get() = psiFile.name

    /**
     * Subclasses may replace this lookup, as the icon symbol does.
     */
    open fun resolveMediaPathToPsiFile(
        helpModule: HelpModule,
        path: String,
        relativeToFile: VirtualFile
    ): PsiFile? = helpModule.resolveMediaPathToPsiFile(relativeToFile, path)
}
