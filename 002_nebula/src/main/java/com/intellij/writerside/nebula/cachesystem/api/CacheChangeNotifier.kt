/*
 * Adds change and removal notification methods to a cache subscription.
 */
package com.intellij.writerside.nebula.cachesystem.api

interface CacheChangeNotifier<T> : CacheChangeSubscription<T> {
    fun notifyCacheChanged()
    fun notifyCacheRemoved()
}
