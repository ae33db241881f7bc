// Stand-in for the host platform's Kotlin PSI tree helpers: parents, descendants, siblings, leaves and offsets of elements.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import kotlin.reflect.KClass

val PsiElement.elementType: IElementType?
  get() = PsiUtilCore.getElementType(this)

val PsiElement.startOffset: Int
  get() = textRange.startOffset

val PsiElement.endOffset: Int
  get() = textRange.endOffset

/** The element (when [withSelf]) and its parents up to the file, nearest first. */
fun PsiElement.parents(withSelf: Boolean): Sequence<PsiElement> =
  generateSequence(if (withSelf) this else parent) { if (it is PsiFile) null else it.parent }

inline fun <reified T : PsiElement> PsiElement.parentOfType(withSelf: Boolean = false): T? =
  PsiTreeUtil.getParentOfType(this, T::class.java, !withSelf)

fun <T : PsiElement> PsiElement.parentOfTypes(vararg classes: KClass<out T>, withSelf: Boolean = false): T? {
  @Suppress("UNCHECKED_CAST")
  return parents(withSelf).firstOrNull { element -> classes.any { it.isInstance(element) } } as T?
}

inline fun <reified T : PsiElement> PsiElement.findParentOfType(strict: Boolean = true): T? =
  PsiTreeUtil.getParentOfType(this, T::class.java, strict)

/** The elements below this one (depth-first, itself excluded) of the type. */
inline fun <reified T : PsiElement> PsiElement.descendantsOfType(): Sequence<T> =
  PsiTreeUtil.findChildrenOfType(this, T::class.java).asSequence()

/** The leaves below this element, in text order. */
fun PsiElement.childLeafs(): Sequence<PsiElement> = sequence {
  suspend fun SequenceScope<PsiElement>.visit(element: PsiElement) {
    var child = element.firstChild
    if (child == null) {
      yield(element)
      return
    }
    while (child != null) {
      visit(child)
      child = child.nextSibling
    }
  }
  visit(this@childLeafs)
}

fun PsiElement.firstLeaf(): PsiElement = PsiTreeUtil.firstChild(this)

fun PsiElement.lastLeaf(): PsiElement = PsiTreeUtil.lastChild(this)

/** The siblings after (or before) this element, nearest first; with [withSelf] the element itself comes first. */
fun PsiElement.siblings(forward: Boolean = true, withSelf: Boolean = true): Sequence<PsiElement> =
  generateSequence(if (withSelf) this else if (forward) nextSibling else prevSibling) {
    if (forward) it.nextSibling else it.prevSibling
  }

/** The element and its parents up to [upTo], each with the offset (given in [start]) relative to it, nearest first. */
fun walkUp(start: PsiElement, startOffset: Int, upTo: PsiElement): Iterator<Pair<PsiElement, Int>> = iterator {
  var element: PsiElement? = start
  var offset = startOffset
  while (element != null) {
    yield(element to offset)
    if (element == upTo || element is PsiFile) break
    offset += element.startOffsetInParent
    element = element.parent
  }
}
