/*
 * Runs a body supplied by the caller with the descriptor's id. An IOException becomes a logged
 * warning and a null result, and other exceptions propagate.
 */
package com.intellij.writerside.assets.templates.providers.tgdp

import com.intellij.openapi.diagnostic.logger
import com.intellij.writerside.assets.templates.TopicTemplateDescriptor
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

class TemplateProcessingRunner<T>(
    private val descriptor: TopicTemplateDescriptor,
    private val body: suspend (String) -> T
) : suspend (CoroutineScope) -> T? {

    override suspend fun invoke(scope: CoroutineScope): T? {
        val id = descriptor.id
        return try {
            // If T is nullable, a null from body looks the same to the caller as a failure.
            body(id)
        }
        catch (e: IOException) {
            logger<CoroutineScope>().warn("Failed to process template $id", e)
            null
        }
    }
}
