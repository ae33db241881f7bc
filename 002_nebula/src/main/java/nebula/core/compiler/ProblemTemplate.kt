package nebula.core.compiler

import org.jetbrains.annotations.Nls

/**
 * The text of one kind of problem: [title] names the check, [message] is the MessageFormat pattern
 * whose {0}, {1} … placeholders take a problem's arguments.
 */
class ProblemTemplate(
    @Nls val title: String,
    val message: String,
    val severityLevel: ProblemId.SeverityLevel,
    val local: Boolean,
) {
    override fun toString(): String = "ProblemTemplate[$title: $message, $severityLevel${if (local) ", local" else ""}]"

    companion object {
        /**
         * Used for problems whose id has no template: "the template is not found", with the
         * unknown id as its argument.
         */
        @JvmStatic
        val DEFAULT_PROBLEM_TEMPLATE: ProblemId = ProblemId.Internal.INT001

        @JvmStatic
        fun createTemplate(id: ProblemId): ProblemTemplate =
            ProblemTemplate(id.description, id.messageTemplate, id.defaultSeverity, id.isLocal)

        /**
         * One template per id of the compiler's own problem groups, in declaration order. The map
         * is mutable: the error report merges the templates of enabled text checkers into it.
         */
        @JvmStatic
        val TEMPLATES: MutableMap<ProblemId, ProblemTemplate> by lazy {
            listOf<Array<out ProblemId>>(
                ProblemId.ApiDocError.values(),
                ProblemId.CodeBlock.values(),
                ProblemId.Config.values(),
                ProblemId.Content.values(),
                ProblemId.Internal.values(),
                ProblemId.Markup.values(),
                ProblemId.PropertyBundle.values(),
                ProblemId.Reference.values(),
                ProblemId.Shortcut.values(),
                ProblemId.TableOfContents.values(),
                ProblemId.VisualAid.values(),
            ).flatMap { it.asList() }
                .associateWithTo(LinkedHashMap<ProblemId, ProblemTemplate>()) { createTemplate(it) }
        }
    }
}
