// Stand-in for the host platform's PSI offset helpers in call form: where an element starts and ends in its file.
@file:JvmName("PsiOffsetFunctions")

package com.intellij.refactoring.suggested

import com.intellij.psi.PsiElement

fun PsiElement.getStartOffset(): Int = textRange.startOffset

fun PsiElement.getEndOffset(): Int = textRange.endOffset
