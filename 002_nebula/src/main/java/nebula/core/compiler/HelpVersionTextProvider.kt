/*
 * Supplies the help version file text: the product's non-blank build version, read in a read
 * action, else an empty string.
 */
package nebula.core.compiler

import com.intellij.openapi.application.readAction

internal class HelpVersionTextProvider(
    private val results: ProductCompiler.CompilationResults,
) : suspend () -> String {
    override suspend fun invoke(): String = readAction {
        results.product.getUserData(BuildDataKeys.ContentSettings.BUILD_VERSION)?.takeIf { it.isNotBlank() } ?: ""
    }
}
