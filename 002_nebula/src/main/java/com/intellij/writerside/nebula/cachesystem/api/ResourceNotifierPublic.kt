/*
 * Subscription-only view of resource events, with registration but no notify methods.
 */
package com.intellij.writerside.nebula.cachesystem.api

interface ResourceNotifierPublic {

    fun subscribeToResource(listener: ResourceListener)
}
