/*
 * Keeps one service per runtime class, and get matches only that exact class, not a supertype or
 * interface.
 */
package com.intellij.writerside.nebula.util

class ServiceList<TService> : ServiceProvider<TService>, ServiceRegistry<TService> {
    private val services = HashMap<Class<*>, TService>()

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(type: Class<T>): T? = services[type] as? T?

    override fun getValues() = services.values.toList()

    override fun <T : TService> put(service: T) {
        // A second service of the same class replaces the first.
        services[service!!::class.java] = service
    }
}
