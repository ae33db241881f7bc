/*
 * Builds index page HTML that sends the browser to the release map's default page through a meta
 * refresh, a link and a script.
 */
package nebula.core.compiler

import com.intellij.openapi.application.readAction

import java.text.MessageFormat

internal class IndexPageTextProvider(
    private val results: ProductCompiler.CompilationResults,
    private val finalizer: DeliveryFinalizer,
) : suspend () -> String {
    /**
     * Reads productId and currentModule from the finalizer, so it must run after
     * suspendDeliverCompilationResults has set them.
     */
    override suspend fun invoke(): String = readAction {
        val webName = results.releaseMap.defaultPage
        val profiles = finalizer.currentModule.buildProfiles
        val urlPrefix = profiles.getString(finalizer.productId, "index-page-url-prefix")
        val message = """
<!DOCTYPE html>
<html lang="en-US">
<meta charset="utf-8">
<title>You will be redirected shortly</title>
<meta http-equiv="refresh" content="0; url={0}">
<h1>Redirecting&hellip;</h1>
<a href="{0}">Click here if you are not redirected.</a>
<script>location = "{0}"</script>
</html>

"""
        // Each {0} becomes prefix plus web name; for example, prefix "docs/" and page "start.html"
        // give "docs/start.html".
        MessageFormat.format(message, "$urlPrefix$webName")
    }
}
