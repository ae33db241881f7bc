/*
 * Describes a product's configured variables and decides whether the JetBrains manifest applies:
 * offline builds never use it, otherwise the web root's host must end with jetbrains.com.
 */
package nebula.core.config.buildprofiles

import nebula.core.compiler.RuntimeProblem
import nebula.core.problems.MayBeProblem
import java.net.URI

interface ProductVariables {
  val includeInHead: VFileList
  val includeBeforeBody: VFileList
  val includeAfterBody: VFileList
  val isOfflineArtifact: MayBeProblem<Boolean>
  val webRoot: MayBeProblem<String>

  fun shouldUseJetbrainsManifest(addProblem: (RuntimeProblem) -> Unit): Boolean {
    if (isOfflineArtifact.unwrapErrors { } == true) {
      return false
    }

    val webRootUrl = webRoot.unwrapErrors(addProblem)
    // An unparsable URI or one without a host gives false.
    val host = runCatching { webRootUrl?.let { URI(it).host } }.getOrNull() ?: return false
    return host.endsWith("jetbrains.com")
  }
}
