/*
 * Answers search requests made to the IDE's built-in HTTP server on a preview route that carries a
 * solution id and an instance id. isSupported accepts GET or POST requests whose URI matches
 * ROUTE. process takes the two path segments and the query parameters, picks a search function,
 * and passes them to wrsHandleSearchRequest. That method finds the solutions map stored as
 * application user data, resolves the instance's search index and runs the search once the index
 * stage completes. The result is sent back as JSON, or as an empty 500 response if the stage
 * fails.
 */
package stardust.project.compiler.preview

import com.intellij.openapi.application.ApplicationManager
import io.netty.buffer.Unpooled
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.channel.ChannelHandlerContext
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import nebula.search.WrsSearchResult
import nebula.search.index.WrsSearchIndex
import nebula.util.readActionIfNeeded
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.send
import stardust.project.HelpSolution

@Suppress("UnstableApiUsage")
internal class PreviewSearchHandler : HttpRequestHandler() {

    override fun isSupported(request: FullHttpRequest): Boolean {
        val supportedMethod = listOf(HttpMethod.POST, HttpMethod.GET).contains(request.method())
        // matches needs the whole URI to match, so the trailing .* in ROUTE is what lets a query
        // string follow the two segments.
        val supportedRoute = ROUTE.matches(request.uri())
        return supportedMethod && supportedRoute
    }

    override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {

        // Groups 1 and 2 are the two id segments, and returning false reports the request as
        // unhandled.
        val result = ROUTE.matchAt(request.uri(), 0) ?: return false
        val solutionId = result.groups[1]?.value ?: return false
        val instanceId = result.groups[2]?.value ?: return false
        // Only query is required; a non-numeric maxHits becomes null, so no hit limit is set.
        val query = urlDecoder.parameters()["query"]?.firstOrNull()?: return false
        val maxHits = urlDecoder.parameters()["maxHits"]?.firstOrNull()?.toIntOrNull()
        // toBooleanStrictOrNull accepts only the exact strings true and false, so values such as
        // TRUE or 1 become null and fall through to find.
        val isLabel = urlDecoder.parameters()["label"]?.firstOrNull()?.toBooleanStrictOrNull()

        val searchFunction = when (isLabel) {
            true -> WrsSearchIndex::filterByLabel
            else -> WrsSearchIndex::find
        }
        // process returns true at once, and the response is written later when this stage
        // completes or fails.
        wrsHandleSearchRequest(solutionId, instanceId, query, maxHits, searchFunction).thenApply {
            val json = it.toAlgoliaJsonString()
            val response = DefaultFullHttpResponse(
                HttpVersion.HTTP_1_1,
                HttpResponseStatus.OK,
                Unpooled.wrappedBuffer(json.toByteArray())
            )
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json")
            response.send(context.channel(), request)
        }.exceptionally {
            val response = DefaultFullHttpResponse(
                HttpVersion.HTTP_1_1,
                HttpResponseStatus.INTERNAL_SERVER_ERROR,
                Unpooled.wrappedBuffer(ByteArray(0))
            )
            response.send(context.channel(), request)
        }

        return true
    }

    private fun getCompletionIndexFromSolutions(
        solutions: Map<String, HelpSolution>,
        solutionId: String,
        instanceId: String
    ): CompletionStage<WrsSearchIndex>? {
        // Only the solution id is URL-decoded, so my%20docs is looked up as my docs, while the
        // instance id is used as given.
        val decodedSolutionId = URLDecoder.decode(solutionId, StandardCharsets.UTF_8)
        val solution = solutions[decodedSolutionId] ?: return null
        val instance = solution.getProductById(instanceId) ?: return null
        // Drop the cached index so a fresh one is built
        return instance.searchIndex?.let {
            it.reset()
            it.value
        }
    }

    private fun wrsHandleSearchRequest(
        solutionId: String,
        instanceId: String,
        query: String,
        maxHits: Int?,
        searchFunction: WrsSearchIndex.(query: String) -> WrsSearchResult.Builder,
    ): CompletionStage<WrsSearchResult> {
        // The lookups run inside readActionIfNeeded, but the search in thenApply runs whenever the
        // index stage completes, which need not be inside that read action.
        return readActionIfNeeded {
            val solutions = ApplicationManager.getApplication().getUserData(HelpSolution.HELP_SOLUTION_KEY)
                ?: return@readActionIfNeeded CompletableFuture.completedFuture(WrsSearchResult.EMPTY)
            val completionIndex = getCompletionIndexFromSolutions(solutions, solutionId, instanceId)
                ?: return@readActionIfNeeded CompletableFuture.completedFuture(WrsSearchResult.EMPTY)
            completionIndex.thenApply {
                val builder = searchFunction(it, query)
                if (maxHits != null)
                    builder.withMaxHits(maxHits)
                builder.build()
            }
        }
    }

    companion object {
        /**
         * Neither id may contain / ? # or &, so /preview-search/a/b?query=x gives a and b.
         */
        val ROUTE = Regex("^/preview-search/([^/?#&]+)/([^/?#&]+).*")
    }
}
