/*
 * Extends searchable symbols with the PSI file and text range locating their declaration.
 */
package com.intellij.writerside.navigation.model

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

interface WritersideDeclaredSymbol : WritersideSearchableSymbol {
    val file: PsiFile
    val range: TextRange
}
