/*
 * Writes the status code of the held FrontendApiResponse as raw markup.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendApiResponse
import kotlinx.html.Unsafe

internal class ResponseStatusCodeWriter(private val apiResponse: FrontendApiResponse) : (Unsafe) -> Unit {
  override fun invoke(unsafe: Unsafe) {
    // statusCode is read from the response on each call, not captured at construction.
    with(unsafe) { +apiResponse.statusCode }
  }
}
