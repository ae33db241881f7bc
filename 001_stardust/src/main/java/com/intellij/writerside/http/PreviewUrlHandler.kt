/*
 * Declares the preview's HTTP routes: asset files for each resource type, onboarding actions
 * guarded by a token, and live-reload web sockets per article. Solutions come from application
 * user data; asset routes use the first one, live reload uses the one named in the path, and a
 * missing solution or file answers 404.
 */
package com.intellij.writerside.http

import com.intellij.openapi.application.ApplicationManager
import com.intellij.writerside.nebula.util.ArticleUId
import com.intellij.writerside.onboarding.UriHelper
import com.intellij.writerside.onboarding.handleActionRequest
import com.intellij.writerside.onboarding.onboardingWebToken
import io.netty.buffer.Unpooled
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.QueryStringDecoder
import org.intellij.lang.annotations.Language
import stardust.project.HelpSolution
import stardust.project.compiler.preview.PreviewAssetsUrlHandler
import stardust.util.Utils

/**
 * One path segment: any run of characters other than '/', '?' and '#', possibly empty; used both
 * as a plain segment and as a capture group.
 */
@Language("regexp")
private const val NAME: String = """[^/?#]*"""

private const val LIVE_RELOAD_PATH = "live-reload"

/**
 * Serves the preview's calls back into the IDE: the actions of the onboarding page
 * ("/writerside-action/<type>/<param>", which must carry the onboarding page's token) and the live
 * reload socket of a topic's preview ("/<solution>/live-reload/<module>/<instance>/<web name>"); and
 * the files of the web app and of the onboarding page ("/writerside-app/<file>", "/writerside-onboarding/<file>").
 */
class PreviewUrlHandler : RoutedUrlHandler() {
  override fun RouteStack.routing() {
    // One GET route per resource type, matching its URL prefix followed by at least one more
    // character of the path.
    for (type in PreviewAssetsUrlHandler.ResourcesDataType.entries) {
      "${type.urlPart}.+" get {
        val solution = ApplicationManager.getApplication().getUserData(HelpSolution.HELP_SOLUTION_KEY)?.values?.firstOrNull()
                       ?: return@get DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND)
        val fileName = type.extractFilename(decoder)
        val bytes = type.extractData(solution, fileName)
                    ?: return@get DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND)
        DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.wrappedBuffer(bytes)).apply {
          headers().set(HttpHeaderNames.CONTENT_TYPE, Utils.MIME_MAPPER.getContentType(fileName))
        }
      }
    }

    "/${UriHelper.ACTION_PATH}/$NAME/$NAME" get {
      // A token that differs from onboardingWebToken, including a missing one, is refused with 403
      // before any action runs.
      if (parameter(PreviewAssetsUrlHandler.SERVER_TOKEN_NAME) != onboardingWebToken) {
        return@get DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.FORBIDDEN)
      }
      handleActionRequest(decoder)
      Ok("")
    }

    "/($NAME)/$LIVE_RELOAD_PATH/($NAME)/($NAME)/($NAME)" get {
      // The four captured segments are percent-decoded and taken in order; for example
      // "/a%20b/live-reload/m/p/t" gives solution "a b", module "m", product "p", article "t".
      val (solutionName, moduleName, productId, articleWebName) = groups.map { QueryStringDecoder.decodeComponent(it) }
      val solution = ApplicationManager.getApplication().getUserData(HelpSolution.HELP_SOLUTION_KEY)?.get(solutionName)
                     ?: return@get DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND)
      val id = ArticleUId(solutionName, moduleName, productId, articleWebName)
      // Reuses or creates the project's socket for this article and upgrades the connection; the
      // response serveSocket returns tells the router to send nothing more.
      serveSocket(LiveReloadSocketProvider.getService(solution.ideaProject).getOrCreateSocket(solution, id))
    }
  }
}
