/*
 * Helpers a product compiler uses for indexing and redirect data. They derive noindex flags per
 * product status from build profiles, report element IDs used more than once in an article, and
 * collect data from every article root through one renderer. They also turn a table of contents'
 * accepted web file names into redirects. Names already taken by an article or claimed twice
 * become problems instead.
 */
package nebula.core.compiler

import nebula.core.compiler.renderer.AbstractRenderer
import nebula.core.compiler.renderer.BuildDataCollector
import nebula.core.compiler.renderer.article.SingleCollectorRenderer
import nebula.core.config.buildprofiles.BuildProfiles
import nebula.core.config.product.ProductProfile
import nebula.core.config.product.TocElement
import nebula.core.content.article.Article
import nebula.core.model.ModelTagElement
import nebula.core.model.interpolateRecursivelyNoCaps
import nebula.core.problems.MayBeProblem
import nebula.util.Utils
import nebula.util.fastReadActionIfNeeded
import nebula.util.readActionIfNeeded

/**
 * Keys are the status attribute values of all ProductState entries. Profiles without a base
 * element or status supply the default, with true passed as the fallback.
 */
fun ProductCompiler.getNoIndexRules(
    buildProfiles: BuildProfiles, productId: String
): Map<String, Boolean> {
    val noIndexDefault =
        buildProfiles.getBooleanWhere(productId, "noindex-content", true) {
            it.baseElement == null || it.getProperty("status") == null
        }
    val noIndexRules = HashMap<String, Boolean>()
    ProductState.values().map { it.xmlAttributeValue }
        .forEach { state ->
            val noIndex = buildProfiles.getBooleanWhere(
                productId, "noindex-content", noIndexDefault
            ) {
                // A profile only overrides the default for the status its base element declares.
                state == it.baseElement?.getAttributeValue("status")
            }
            noIndexRules[state] = noIndex
        }
    return noIndexRules
}

/**
 * Returns one MRK003 problem per ID with duplicates, carrying that ID, and an empty list when the
 * article has no root for the product.
 */
fun Article.collectDuplicatedElementIdProblems(product: ProductProfile) : List<RuntimeProblem> =
    readActionIfNeeded {
        getRoot(product)?.duplicateDescendants?.let { duplicates ->
            duplicates.map { (id, elements) ->
                RuntimeProblem.fromTemplate(ProblemId.Markup.MRK003, elements, arguments = *arrayOf(id))
            }
        } ?: listOf()
    }

/**
 * Articles whose root is null for the product are skipped. The result is whatever the collector
 * under the renderer's key stored, or an empty list if no collector is registered.
 */
fun <R, T : BuildDataCollector<R>>
    ProductCompiler.compileObjectDigest(
    collectorProvider: (rendererContext: AbstractRenderer) -> T,
): Collection<R> {
    val input = fastReadActionIfNeeded { GenerationInputImpl.createForProduct(product) }
    val problemHolder = ProblemHolder()
    val renderer = SingleCollectorRenderer(product, input, problemHolder, invocator.options,
        collectorProvider)
    input.articles.forEach { article ->
        fastReadActionIfNeeded { article.getRoot(product) }
            ?.let {
                fastReadActionIfNeeded { renderer.collectData(it) }
            }
    }
    return renderer
        .getCollector(renderer.collectorKey)
        ?.storedData
        ?: listOf<R>()
}

/**
 * Inline names are read first, then names referenced through redirectRules, which only happens
 * when that element is non-null. Both passes share one duplicate map and one redirect map.
 */
fun calculateRedirects(prodTocElements: List<TocElement>, generationInput: GenerationInput, problemHolder: ProblemHolder, redirectRules: ModelTagElement?): Map<String, Set<String>> {
    val redirects = mutableMapOf<String, Set<String>>()
    val redirectDuplicates = mutableMapOf<String, MutableList<TocElement>>()
    Utils.readActionIfNeeded(Runnable {
        prodTocElements
                .filter { it.hasProperty("accepts-web-file-names") }
                .forEach { tocElement ->
                    val webNames = Utils.splitToNameSet(tocElement.getProperty("accepts-web-file-names"), null)
                    getValidWebNames(webNames, generationInput, tocElement)
                            .unwrapErrors { problemHolder.addProblem(it) }
                            ?.let { updateRedirects(it, tocElement, redirectDuplicates, redirects) }

                }
    })
    redirectRules?.let {
        Utils.readActionIfNeeded(Runnable {
            prodTocElements
                    .filter { it.hasProperty("accepts-web-file-names-ref") }
                    .forEach { tocElement ->
                        val webNames = getWebNamesFromRedirectRule(tocElement.getProperty("accepts-web-file-names-ref"), redirectRules)
                        getValidWebNames(webNames, generationInput, tocElement)
                                .unwrapErrors { problemHolder.addProblem(it) }
                                ?.let { updateRedirects(it, tocElement, redirectDuplicates, redirects) }
                    }
        })
    }
    // A name claimed by two or more TOC elements, such as a:[X, Y], is reported once as TOC011.
    redirectDuplicates.filter { it.value.size > 1 }.forEach {
        problemHolder.addProblem(RuntimeProblem.fromTemplate(ProblemId.TableOfContents.TOC011,
                it.value, listOf(), listOf(), it.key))
    }
    return redirects
}

/**
 * References with no matching child in redirectRules are dropped. Each "accepts" child is
 * interpolated and trimmed, and repeats collapse in the set.
 */
private fun getWebNamesFromRedirectRule(acceptWebFileNamesRefs: String?, redirectRules: ModelTagElement): Set<String> = Utils.splitToNameSet(acceptWebFileNamesRefs, null)
        .mapNotNull { redirectRules.childElements[it] }
        .flatMap { redirectRuleChild ->
            redirectRuleChild.childElementsAsList
                    .filter { it.elementName == "accepts" }
                    .map { it.interpolateRecursivelyNoCaps().trim() }
        }
        .toSet()

private fun updateRedirects(webNames: Set<String>, tocElement: TocElement, redirectDuplicates: MutableMap<String, MutableList<TocElement>>, redirects: MutableMap<String, Set<String>>) {
    // Returning early keeps elements whose names were all rejected out of both maps.
    if (webNames.isEmpty()) return
    webNames.forEach { redirectDuplicates.computeIfAbsent(it) { ArrayList() }.add(tocElement) }
    // The redirect is keyed by the explicit target, or by the element's topic when no target is
    // set. A later element with the same target replaces the earlier name set.
    tocElement
            .getProperty("target-for-accept-web-file-names", tocElement.topic)
            ?.let { redirects[it] = webNames }
}

/**
 * A name that already resolves to an article is rejected with REF007. For example, with {a, b}, if
 * b matches article t, the result is {a} plus one problem.
 */
private fun getValidWebNames(webNames: Collection<String>, input: GenerationInput, tocElement: TocElement): MayBeProblem<Set<String>> {
    val problems = mutableListOf<RuntimeProblem>()
    val valid = webNames.filter { webName ->
        input.findFirstArticleIdForWebName(webName)?.let { articleId ->
            problems.add(RuntimeProblem.fromTemplate(ProblemId.Reference.REF007, tocElement, webName, articleId))
            return@filter false
        }
        return@filter true
    }.toSet()
    return MayBeProblem.result(valid, problems)
}
