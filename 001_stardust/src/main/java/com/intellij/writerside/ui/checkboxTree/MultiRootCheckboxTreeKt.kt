@file:JvmName("MultiRootCheckboxTreeKt")

package com.intellij.writerside.ui.checkboxTree

import java.util.Enumeration

/**
 * Yields every descendant lazily in pre-order, not just direct children. For A→B→C it yields B,
 * then C. A leaf yields nothing.
 */
internal fun <T> CheckboxNode<T>.allChildren(): Sequence<CheckboxNode<T>> = children().asSequence()
    .flatMap { sequenceOf(it) + it.allChildren() }

/**
 * Wraps the list's iterator in an [Enumeration].
 * */
fun <T> List<T>.asEnumeration() = object : Enumeration<T> {
    // The enumeration wraps a single list iterator, so it can be walked only once. The list is named
    // explicitly: a bare iterator() would take this enumeration itself and recurse.
    val iterator = this@asEnumeration.iterator()
    override fun hasMoreElements() = iterator.hasNext()
    override fun nextElement() = iterator.next()
}
