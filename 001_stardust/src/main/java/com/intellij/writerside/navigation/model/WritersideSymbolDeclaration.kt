/*
 * Pairs a declared Writerside symbol with the PSI element that declares it and the text range
 * inside that element.
 */
package com.intellij.writerside.navigation.model

import com.intellij.model.psi.PsiSymbolDeclaration
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

open class WritersideSymbolDeclaration(
    override val symbol: WritersideDeclaredSymbol,
    val declaringElement: PsiElement,
    val rangeInDeclaringElement: TextRange,
) : PsiSymbolDeclaration
