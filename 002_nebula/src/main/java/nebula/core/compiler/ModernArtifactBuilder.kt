/*
 * Contract for builders that report completion of their artifact through a Future.
 */
package nebula.core.compiler

import java.io.IOException
import java.util.concurrent.Future

interface ModernArtifactBuilder {
  @Throws(IOException::class)
  fun buildArtifact(compilationResults: ProductCompiler.CompilationResults): Future<*>
}
