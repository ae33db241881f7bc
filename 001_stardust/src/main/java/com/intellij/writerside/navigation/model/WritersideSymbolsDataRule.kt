/*
 * Supplies target symbols at the caret. For a Writerside file, it returns the declaration and
 * reference symbols at the caret offset, but only when at least one of them is a WritersideSymbol.
 * In every other case it defers to the platform's standard rule.
 */
package com.intellij.writerside.navigation.model

import com.intellij.ide.impl.dataRules.GetDataRule
import com.intellij.model.psi.impl.TargetSymbolsDataRule
import com.intellij.model.psi.impl.targetDeclarationAndReferenceSymbols
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import stardust.util.isOurFile

/**
 * Resolves all symbol declarations and symbol references for the specified editor position.
 */
class WritersideSymbolsDataRule : GetDataRule {
    private val delegate = TargetSymbolsDataRule()

    override fun getData(dataProvider: DataProvider): Any? {
        val file = CommonDataKeys.PSI_FILE.getData(dataProvider) ?: return null
        if (!file.isOurFile()) {
            return delegate.getData(dataProvider)
        }

        val caret = CommonDataKeys.CARET.getData(dataProvider) ?: return null
        val offset = caret.offset
        // A missing caret returns null without consulting the standard rule, and only the symbol
        // half of the pair is used.
        return targetDeclarationAndReferenceSymbols(file, offset)
            .let { (symbols, _) ->
                if (symbols.any { it is WritersideSymbol }) {
                    symbols
                } else null
            } ?: delegate.getData(dataProvider)
    }
}
