/*
 * Write side of a service collection, adding one service at a time.
 */
package com.intellij.writerside.nebula.util

interface ServiceRegistry<TService> {
    fun <T : TService> put(service: T)
}
