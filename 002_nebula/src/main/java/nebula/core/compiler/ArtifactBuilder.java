/*
 * A single-method contract that turns compilation results into an output artifact and may fail
 * with IOException.
 */
package nebula.core.compiler;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface ArtifactBuilder {

    void buildArtifact(@NotNull ProductCompiler.CompilationResults articles) throws IOException;
}
