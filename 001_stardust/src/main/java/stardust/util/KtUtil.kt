/*
 * Casts any value to T, giving null instead of throwing on mismatch.
 */
package stardust.util

/**
 * Reified T lets as? check the erased runtime class of T.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T> Any?.safeAs(): T? = this as? T
