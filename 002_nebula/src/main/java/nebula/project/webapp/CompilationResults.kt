/*
 * Holds the outcome of one generation: the originating request, its input, each article's result
 * by id, config.json, an optional TOC and the collected problems. completionInstant defaults to
 * the moment the object is constructed. The deprecated accessors assume the map holds exactly one
 * article.
 */
package nebula.project.webapp

import nebula.core.compiler.GenerationInput
import nebula.core.compiler.RenderedArticle
import nebula.core.compiler.RuntimeProblem
import nebula.core.compiler.renderer.RenderedElementBasedData
import nebula.core.config.product.ConfigJson
import nebula.core.config.toc.HelpToc
import java.time.Instant

/**
 * Results of product's generation.
 *
 * @property request Generation's parameters.
 * @property articles Rendered articles (or their failures) by article id.
 */
data class CompilationResults(val request: CompilationRequest,
                              val generationInput: GenerationInput,
                              val articles: Map<String, Result<RenderedArticle>>,
                              val configJson: ConfigJson,
                              val helpToc: HelpToc?,
                              val errors: List<RuntimeProblem>,
                              val completionInstant: Instant = Instant.now()) {

  @Deprecated(message = "Hidden assumption that the results contain single article.",
              replaceWith = ReplaceWith("articles.single().getOrThrow().render"))
  /**
   * single() throws if the map has zero or several entries, and getOrThrow rethrows a stored
   * failure. Results built by CompilationRequestSingleArticle hold one entry, so this call throws
   * only when that article failed.
   */
  val render : String get() = articles.values.single().getOrThrow().render

  @Deprecated(message = "Hidden assumption that the results contain single article.",
              replaceWith = ReplaceWith("articles.single().getOrThrow()"))
  /**
   * Same rule as render: the call throws unless there is exactly one article and it succeeded.
   */
  val article : RenderedArticle get() = articles.values.single().getOrThrow()

  @Deprecated(message = "Hidden assumption that the results contain single article.",
              replaceWith = ReplaceWith("articles.single().getOrThrow().additionalData"))
  /**
   * Shares the same single-entry and failure behaviour as render and article.
   */
  val additionalData : List<RenderedElementBasedData> get() = articles.values.single().getOrThrow().additionalData
}
