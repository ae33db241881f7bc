/*
 * Adapts a legacy ArtifactBuilder to the Future-based interface.
 */
package nebula.core.compiler

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

fun ArtifactBuilder.modernize(): ModernArtifactBuilder {
  val legacy = this

  return object : ModernArtifactBuilder {
    /**
     * Builds on the caller's thread, then returns an already completed future; exceptions surface
     * from this call, not the future.
     */
    override fun buildArtifact(compilationResults: ProductCompiler.CompilationResults): Future<*> {
      legacy.buildArtifact(compilationResults)
      return CompletableFuture.completedFuture(true)
    }
  }
}
