/*
 * Registers and unregisters a ResourceTypeListener for a given ResourceType; unsubscribing takes
 * the same listener-and-type pair.
 */
package com.intellij.writerside.nebula.cachesystem.api

import com.intellij.writerside.nebula.cachesystem.ResourceType

interface ResourceTypeSubscription {
    fun subscribeToTypeListening(listener: ResourceTypeListener, resourceType: ResourceType)

    fun unsubscribeToTypeListening(listener: ResourceTypeListener, resourceType: ResourceType)
}
