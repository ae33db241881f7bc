/*
 * Fallback ProductVariables for products with no build-profile root: no included files, not an
 * offline artifact, and an empty web root.
 */
package nebula.core.config.buildprofiles

import nebula.core.problems.MayBeProblem

object EmptyProductVariables : ProductVariables {
  override val includeInHead = VFileList.EMPTY
  override val includeBeforeBody = VFileList.EMPTY
  override val includeAfterBody = VFileList.EMPTY

  override val isOfflineArtifact = MayBeProblem.result(false)
  override val webRoot = MayBeProblem.result("")
}
