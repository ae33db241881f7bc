/*
 * Collects runtime problems that pass a caller-supplied filter, keyed by ProblemId in a
 * synchronized map, and exposes them flat, per id, per location file, or merged by message for
 * tests.
 */
package nebula.core.compiler

import com.intellij.openapi.util.text.StringUtil
import java.util.Collections

/**
 * Holds individual problem instances in a single compilation result.
 */
class GenerationProblems(private val problemsFilter: (RuntimeProblem) -> Boolean) {

	private val allProblemsGrouped: MutableMap<ProblemId, MutableList<RuntimeProblem>> = Collections.synchronizedMap(mutableMapOf())

	fun addProblem(problem: RuntimeProblem) {
		if (problemsFilter(problem)) {
			// Problems rejected by the filter are dropped silently. Accepted ones are appended to
			// a per-key list created on first use, so duplicates are kept in insertion order.
			allProblemsGrouped.computeIfAbsent(problem.key) { ArrayList() }.add(problem)
		}
	}

	fun problemsForId(problemId: ProblemId): List<RuntimeProblem> =
		allProblemsGrouped[problemId] ?: listOf()

	val allProblems: List<RuntimeProblem> get() =
		allProblemsGrouped.values.flatten()

	val groupedByFile: Map<String, List<RuntimeProblem>> get() =
		allProblemsGrouped.values.flatten().groupBy { it.locationFile ?: "" }

	fun problemsForIdRegroupedForTests(testKey: ProblemId): List<RuntimeProblem> {
		val template = ProblemTemplate.TEMPLATES[testKey] ?: return listOf()
		val problemList = problemsForId(testKey)

		val result = if(template.local || StringUtil.isEmptyOrSpaces(template.message)) {
			problemList
		} else {
			// Problems that share a message collapse into one rebuilt problem. For example, three
			// problems with message M at locations a, a and b yield one problem with locations [a,
			// b].
			problemList.groupBy { it.message }.map { (message, problems) ->
				val locations = problems.map { it.locationAsSortedString }.distinct()
				RuntimeProblem.fromTemplate(testKey, emptyList(), emptyList(), locations, *arrayOf(message))
			}
		}

		return result.sortedBy { it.getFullMessage() }
	}
}
