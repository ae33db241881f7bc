package nebula.core.compiler

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.addIfNotNull

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.article.ImagesCollector

private const val CURRENT_HELP_STATE = "current.help.state"
private const val HELP_TOC_JSON = "HelpTOC.json"
private const val MAP_JHM = "Map.jhm"
private const val SITEMAP = "sitemap.xml"
private const val SITE_WEBMANIFEST = "site.webmanifest"

/**
 * A renderer without this collector contributes nothing instead of failing.
 */
private fun <T : Any> Renderer.getCollectorStoredDataIfAny(collectorKey: Key<T>): Collection<T> = getCollector(collectorKey)?.storedData ?: emptyList()

internal fun ProductCompiler.CompilationResults.collectUniqueImages(): List<VirtualFile> = buildList {
    // Note: duplicates, if any, will be filtered later on.
    completedRenderers.forEach { addAll(it.getCollectorStoredDataIfAny(ImagesCollector.COLLECTOR_KEY)) }
    // Add the product logo and customized favicons.
    addIfNotNull(product.getUserData(BuildDataKeys.ContentSettings.PRODUCT_LOGO))
    // Favicons whose image does not resolve to a file are skipped.
    product.getUserData(BuildDataKeys.BuildProperties.CUSTOM_FAVICONS)?.also { addAll(it.list.mapNotNull { info -> info.image.nullableFile }.toSet()) }
    // Add footer custom images:
    runReadAction {
        // Footer images are collected only when the input, product id and footer are all present;
        // any missing one leaves the list as built so far.
        val input = generationInput as? GenerationInputImpl ?: return@runReadAction null
        val productId = input.productId ?: return@runReadAction null
        val footer = input.helpModule?.buildProfiles?.getFooter(productId) ?: return@runReadAction null
        footer.getNoticeIconSource { }?.nullableFile?.let { add(it) }
        footer.customLinks.mapNotNull { it.icon }.mapNotNull { footer.getImageSource(it) { } }.forEach { it.nullableFile?.let { file -> add(file) } }
        // Gives the read action a non-null result on the path where images were added.
        Unit
    }
}.let { files ->
    CompilerUtil.distinct(files, { true }, { it.name })
}
