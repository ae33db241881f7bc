// Stand-in for the host platform's LeafOccurrence: a found word, as the leaf it starts in and its offset there,
// within the scope element searched.
package com.intellij.model.search

import com.intellij.psi.PsiElement

data class LeafOccurrence(val scope: PsiElement, val start: PsiElement, val offsetInStart: Int)
