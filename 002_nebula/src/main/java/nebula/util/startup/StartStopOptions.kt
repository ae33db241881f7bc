/*
 * Builds a RuntimeProblem predicate that returns true only when the problem key's string is in
 * neither the options' suppressedTests nor the product's suppression set.
 */
package nebula.util.startup

import nebula.core.compiler.RuntimeProblem
import nebula.core.config.buildprofiles.findTestsToSuppressForProduct
import nebula.core.config.product.ProductProfile
import nebula.util.fastReadActionIfNeeded

fun StarterStopper.StartStopOptions.toProblemsFilter(
  product: ProductProfile,
): (RuntimeProblem) -> Boolean {
  // Looked up once, so every call of the returned lambda reuses this set.
  val testsToSuppress = getTestsToSuppressForProduct(product)
  return { runtimeProblem: RuntimeProblem ->
    val element = runtimeProblem.key.toString()
    element !in suppressedTests && element !in testsToSuppress
  }
}

private fun getTestsToSuppressForProduct(product: ProductProfile): Set<String> {
  val features = fastReadActionIfNeeded {
    product.buildProfiles?.findTestsToSuppressForProduct(product.id)
  }
  // A null buildProfiles or lookup result gives an empty set, adding no suppressions.
  return features ?: emptySet()
}
