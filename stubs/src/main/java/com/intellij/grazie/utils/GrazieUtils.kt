// Stand-in for the host platform's text-check helpers on PSI and TextContent.
@file:JvmName("GrazieUtilsKt")
package com.intellij.grazie.utils

import com.intellij.grazie.text.TextContent
import com.intellij.grazie.text.TextContentImpl
import com.intellij.psi.PsiElement

/** The ancestors of this element, nearest first (the element itself not included). */
fun PsiElement.parents(): Sequence<PsiElement> = generateSequence(parent) { it.parent }

/** The same text with non-breaking spaces as plain spaces (offsets unchanged). */
fun TextContent.nbspToSpace(): TextContent = (this as TextContentImpl).replaceChars('\u00A0', ' ')
