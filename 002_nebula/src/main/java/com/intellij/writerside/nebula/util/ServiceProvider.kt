/*
 * Read side of a service collection: lookup by class, or every stored service.
 */
package com.intellij.writerside.nebula.util

interface ServiceProvider<TService> {
    fun <T> get(type: Class<T>): T?
    fun getValues(): List<TService>
}
