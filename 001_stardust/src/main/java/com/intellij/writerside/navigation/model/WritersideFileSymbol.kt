/*
 * Describes a symbol that stands for a whole PSI file and acts as a search, navigation,
 * find-usages and rename target at once. Its search text is the file's name, and encoded forms of
 * that name are added as extra search texts. Navigation goes straight to the file itself.
 * Implementers must supply createPointer.
 */
package com.intellij.writerside.navigation.model

import com.intellij.find.usages.api.SearchTarget
import com.intellij.model.Pointer
import com.intellij.model.Symbol
import com.intellij.model.psi.PsiSymbolService
import com.intellij.navigation.NavigatableSymbol
import com.intellij.navigation.SymbolNavigationService
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.navigation.NavigationTarget
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.SearchScope
import com.intellij.refactoring.rename.api.RenameTarget
import com.intellij.writerside.navigation.usages.FileNameEncoder

interface WritersideFileSymbol : WritersideSearchableSymbol, NavigatableSymbol, SearchTarget, RenameTarget {
    val psiFile: PsiFile

    override val searchText: String
        get() = psiFile.name

    /**
     * FileNameEncoder turns the file name into extra texts, so usages written in an encoded form
     * are found too.
     */
    override val additionalSearchTexts: Collection<String>
        get() = FileNameEncoder.encodeFileName(searchText)

    override fun createPointer(): Pointer<out WritersideFileSymbol>

    /**
     * Null by default; media file symbols override it with the project-wide scope.
     */
    override val maximalSearchScope: SearchScope?
        get() = null

    override fun getNavigationTargets(project: Project): Collection<NavigationTarget> =
        listOf(SymbolNavigationService.getInstance().psiElementNavigationTarget(psiFile))

    override fun isEquivalentTo(symbol: Symbol): Boolean {
        if (this == symbol) return true

        // Reads the property once, so both branches below compare against the same file.
        val psiFile = psiFile
        val extracted = PsiSymbolService.getInstance().extractElementFromSymbol(symbol)

        // A symbol wrapping a PSI element is compared by the PSI manager; otherwise only another
        // file symbol over an equal PsiFile counts as equivalent.
        return if (extracted != null) {
            extracted.manager.areElementsEquivalent(psiFile, extracted)
        } else if (symbol is WritersideFileSymbol) {
            psiFile == symbol.psiFile
        } else {
            false
        }
    }
}
