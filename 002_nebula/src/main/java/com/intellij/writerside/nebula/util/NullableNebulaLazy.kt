/*
 * Returns the NebulaLazy value unchanged, null included, with no extra check.
 */
package com.intellij.writerside.nebula.util

class NullableNebulaLazy<T>(supplier: () -> T) : NebulaLazy<T>(supplier) {
    override val value: T
        get() = super.value
}
