package nebula.core.compiler

/**
 * Subclasses get processResults once per instance, then finish once to emit the artifact.
 */
abstract class GroupArtifactBuilder(val buildGroup: GroupCompiler.Group) {

	/**
	 * Correlate compilation results with content described
	 * with the [instance].
	 */
	open fun processResults(results: ProductCompiler.CompilationResults, instance: GroupCompiler.Instance) {
	}

	/**
	 * Produce the artifact from results collected in [processResults].
	 */
	abstract fun finish()

}
