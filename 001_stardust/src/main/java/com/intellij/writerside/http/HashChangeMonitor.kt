package com.intellij.writerside.http

import java.util.concurrent.atomic.AtomicInteger

/**
 * Detects changes of a value by caching its previous hash code.
 *
 * Use [update] to store the new hash code. The new hash code is compared to the previous one, so repeated calls to
 * [update] with the same value return `false`.
 *
 * Null values are treated as the same (0 hashcode)
 */
internal class HashChangeMonitor<T> {
    /**
     * Starts at 0, so a first update with null or any value hashing to 0 returns false.
     */
    private val hash = AtomicInteger(0)

    val value: Int
        get() = hash.get()

    /**
     * Save hash code of [value] and compare to the old one;
     * @return `true` if hash code is different from the previous one.
     */
    fun update(value: T?): Boolean {
        val newHash = value.hashCode()
        // The swap is atomic, so among concurrent callers each hash change is reported by exactly
        // one of them.
        val oldHash = hash.getAndUpdate { newHash }
        return oldHash != newHash
    }
}
