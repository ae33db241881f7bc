package nebula.core.compiler

import nebula.core.model.ModelTagElement
import nebula.core.project.HelpModule
import java.util.function.BiFunction
import java.util.function.Function

/**
 * Searches in specified origins (`this.getSpecifiedOrigins()`, higher priority)
 * and inferred origins (`this.getInferredOrigins()`, lower priority).
 *
 * Returns a pair (search result, origin in which the search result is found).
 * Returns `null` if nothing is found.
 *
 * @param search function which for the origin searches for something and optionally returns something
 *               if it is found
 */
fun <R : Any> ModelTagElement.searchInOriginsWithOrigin(search: (HelpModule) -> R?): Pair<R, HelpModule>? {
    // Specified origins are scanned fully before any inferred origin, and the first non-null
    // result wins, so a match in a specified origin hides any match in an inferred one.
    for (possibleOrigin in this.specifiedOrigins) {
        val o = search(possibleOrigin)
        if (o != null) return o to possibleOrigin
    }
    for (possibleOrigin in this.inferredOrigins) {
        val o = search(possibleOrigin)
        if (o != null) return o to possibleOrigin
    }
    // Reached when both collections are empty or the search returned null for every origin.
    return null
}

/**
 * Searches in specified origins (`this.getSpecifiedOrigins()`, higher priority)
 * and inferred origins (`this.getInferredOrigins()`, lower priority).
 *
 * Returns the search result or `null` if nothing is found.
 *
 * @param search function which for the origin searches for something and optionally returns something
 *               if it is found
 */
fun <R : Any> ModelTagElement.searchInOrigins(search: (HelpModule) -> R?): R? {
    return this.searchInOriginsWithOrigin(search)?.first
}

/**
 * Searches in specified origins (`this.getSpecifiedOrigins()`, higher priority)
 * and inferred origins (`this.getInferredOrigins()`, lower priority).
 *
 * Applies the processor to each origin together with the id obtained from `id`.
 *
 * Returns a pair (search result, origin in which the search result is found).
 * Returns `null` if nothing is found.
 */
fun <M : ModelTagElement, T : Any>
        M.complexSearchInOriginsWithOrigin(id: Function<in M, String>, processor: BiFunction<HelpModule, String, T?>): Pair<T, HelpModule>? {
    // The id is computed once, before any origin is tried, so it is the same for every processor
    // call.
    val itemId = id.apply(this)
    // The search function wraps each hit with its module, so the pair's second element is the
    // origin that produced the match, and searchInOrigins unwraps only the outer result.
    return this.searchInOrigins { module -> processor.apply(module, itemId)?.let { it to module } }
}

private val ModelTagElement.specifiedOrigins: Collection<HelpModule>
    @Suppress("HasPlatformType")
get() = owner.getSpecifiedOrigins(this)

private val ModelTagElement.inferredOrigins: Collection<HelpModule>
    @Suppress("HasPlatformType")
get() = owner.getInferredOrigins(this)

/**
 * Converts a Kotlin `Pair` to the `Pair` class from IDEA API; `null` stays `null`.
 */
fun <A : Any?, B : Any?> Pair<A, B>?.toOpenApiPair(): com.intellij.openapi.util.Pair<A, B>? {
    // A null receiver returns null instead of producing a pair of nulls.
    if (this == null) return null
    else return com.intellij.openapi.util.Pair.pair(this.first, this.second)
}
