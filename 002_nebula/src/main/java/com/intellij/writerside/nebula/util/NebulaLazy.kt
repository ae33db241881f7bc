package com.intellij.writerside.nebula.util

import com.intellij.util.concurrency.SynchronizedClearableLazy

/**
 * Wraps a clearable lazy so the value can be dropped and recomputed on the next read.
 */
open class NebulaLazy<T>(supplier: () -> T) : Lazy<T> {
    private val synchronizedClearableLazy = SynchronizedClearableLazy(supplier)

    override val value: T
        get() = synchronizedClearableLazy.value

    override fun isInitialized(): Boolean = synchronizedClearableLazy.isInitialized()

    /**
     * Resets the lazy object and returns the value it had held.
     */
    fun reset(): T? = synchronizedClearableLazy.drop()
}
