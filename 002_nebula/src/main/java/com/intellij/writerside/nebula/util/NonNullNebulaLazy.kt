/*
 * Wraps NebulaLazy so reading a null value throws NullPointerException instead of returning it.
 */
package com.intellij.writerside.nebula.util

class NonNullNebulaLazy<T>(supplier: () -> T) : NebulaLazy<T>(supplier) {
    override val value: T
        get() = super.value ?: throw NullPointerException("Value in NonNullNebulaLazy cannot be null")
}
