package com.intellij.writerside.nebula.util

import io.ktor.util.collections.ConcurrentMap
import kotlinx.datetime.Clock
import kotlin.time.Duration

/**
 * Returns memoized version of a one-argument [f].
 * Memoized value is removed once next value is calculated.
 */
fun <T, R> memoize(f: (T) -> R): (T) -> R = memoize(1, f)

/**
 * Returns memoized version of a one-argument [f].
 * The limit of a cache size is defined by the [limit] parameter.
 */
fun <T, R> memoize(limit: Int, f: (T) -> R): (T) -> R {
    // Keys and values are parallel deques, so index i in one always matches index i in the other.
    val keys = ArrayDeque<T>()
    val values = ArrayDeque<R>()

    return {
        synchronized(keys) {
            val i = keys.indexOf(it)
            if (i != -1) {
                values[i]
            } else {
                // Evicts oldest entries first; with limit 1 a new argument drops the previous one.
                // A limit of zero or less empties the deques and stores the new entry anyway.
                while (keys.size >= limit) {
                    keys.removeFirst()
                    values.removeFirst()
                }

                // f runs while the lock is held, so concurrent callers wait for it; if f throws,
                // the evicted entries stay gone and nothing is stored.
                val result = f(it)
                keys.add(it)
                values.add(result)

                result
            }
        }
    }
}

/**
 * Returns memoized version of a two-argument [f].
 * Memoized value is removed once next value is calculated.
 */
fun <T1, T2, R> memoize(f: (T1, T2) -> R): (T1, T2) -> R = memoize(1, f)

/**
 * Returns memoized version of a two-argument [f].
 * The limit of a cache size is defined by the [limit] parameter.
 */
fun <T1, T2, R> memoize(limit: Int, f: (T1, T2) -> R): (T1, T2) -> R {
    val keys1 = ArrayDeque<T1>()
    val keys2 = ArrayDeque<T2>()
    val values = ArrayDeque<R>()

    return { k1, k2 ->
        synchronized(keys1) {
            // indexOf returns the first match in each deque, so the pair counts as cached only
            // when both first matches sit at the same index.
            val i1 = keys1.indexOf(k1)
            val i2 = keys2.indexOf(k2)

            // A hit can be missed when the same k1 appears earlier with another k2; the pair is
            // then computed and appended again.
            if (i1 != -1 && i1 == i2) {
                values[i1]
            } else {
                while (keys1.size >= limit) {
                    keys1.removeFirst()
                    keys2.removeFirst()
                    values.removeFirst()
                }

                val result = f(k1, k2)
                keys1.add(k1)
                keys2.add(k2)
                values.add(result)

                result
            }
        }
    }
}

/**
 * Removes all entries matching [where] while holding the map's lock.
 */
inline fun <K, V> ConcurrentMap<K, V>.removeAll(where: (Map.Entry<K, V>) -> Boolean) {
    // Locking the map instance keeps concurrent removeAll calls from interleaving their filter and
    // removal.
    synchronized(this) {
        filter(where).forEach { (k, _) -> remove(k) }
    }
}

/**
 * Entries stay until invalidated; f runs once per key through computeIfAbsent.
 */
fun <K, V> cached(f: (K) -> V): Cache1<K, V> {
    val cache = ConcurrentMap<K, Entry<V>>()

    return object : Cache1<K, V> {
        override fun invalidate(key: K) {
            cache.remove(key)
        }

        override fun get(key: K): V {
            return cache.computeIfAbsent(key) { Entry(f(key)) }.value
        }

        override fun invalidateOlderThan(duration: Duration) {
            // Example: with a duration of 10 minutes, entries inserted more than 10 minutes before
            // now are removed.
            val olderThan = Clock.System.now().minus(duration)

            cache.removeAll { (_, entry) -> entry.inserted < olderThan }
        }
    }
}

fun <K1, K2, V> cached(f: (K1, K2) -> V): Cache2<K1, K2, V> {
    // The key is a Pair, so equality relies on the equality of both parts.
    val cache = ConcurrentMap<Pair<K1, K2>, Entry<V>>()

    return object : Cache2<K1, K2, V> {
        override fun invalidate(k1: K1, k2: K2) {
            cache.remove(k1 to k2)
        }

        override fun invoke(k1: K1, k2: K2): V {
            return cache.computeIfAbsent(k1 to k2) { Entry(f(k1, k2)) }.value
        }

        override fun invalidateOlderThan(duration: Duration) {
            val olderThan = Clock.System.now().minus(duration)

            cache.removeAll { (_, entry) -> entry.inserted < olderThan }
        }
    }
}

fun <K1, K2, K3, V> cached(f: (K1, K2, K3) -> V): Cache3<K1, K2, K3, V> {
    // The key is a Triple, so all three arguments must be equal for a hit.
    val cache = ConcurrentMap<Triple<K1, K2, K3>, Entry<V>>()

    return object : Cache3<K1, K2, K3, V> {
        override fun invalidate(k1: K1, k2: K2, k3: K3) {
            cache.remove(Triple(k1, k2, k3))
        }

        override fun invoke(k1: K1, k2: K2, k3: K3): V {
            return cache.computeIfAbsent(Triple(k1, k2, k3)) { Entry(f(k1, k2, k3)) }.value
        }

        override fun invalidateOlderThan(duration: Duration) {
            val olderThan = Clock.System.now().minus(duration)

            cache.removeAll { (_, entry) -> entry.inserted < olderThan }
        }
    }
}
