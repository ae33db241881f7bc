/*
 * Suggests variable names for a topic by looking up the article model of the current file through
 * the Nebula service. It collects text elements whose raw text contains the text at the caret and
 * gathers the variables visible in their context. Each suggestion carries its interpolated value
 * when one resolves.
 */
package stardust.project.completion.markdown

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.writerside.nebula.services.withNebula
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelTextElement
import stardust.project.dom.config.containers.ProductProfile
import stardust.ui.icons.StardustIcons

class MdVariableNameCompletionContributor : CompletionContributor() {
    init {
        // Registered for every PSI element in basic completion, so VariableCompletionProvider has
        // to do its own context checks.
        extend(CompletionType.BASIC, PlatformPatterns.psiElement(), VariableCompletionProvider)
    }
}

/**
 * Captures the word characters after a '%' that run to the end of the text. For example, "see
 * %prod" captures "prod", and "see %" captures an empty string.
 */
internal val ENDS_WITH_VARIABLE = Regex("[^%]*%(\\w*)$")

/**
 * Returns an empty list when Nebula gives no article or root for the file name. The LinkedHashSet
 * keeps first-seen order and drops offers that are equal, even when they come from several
 * matching texts.
 */
internal fun getContextReferableVariables(
    parameters: CompletionParameters,
    product: ProductProfile,
): List<CompletionOffer> {
    val project = product.project
    val variables: MutableSet<CompletionOffer> = LinkedHashSet<CompletionOffer>()

    // Names excluded from suggestions even when they are in context.
    val hiddenSuggestions = setOf(
        "NUM",
        "thisTopic",
        "currentId"
    )
    project.withNebula {
        // The article is looked up by the bare file name, not by its path.
        val article = it.solution.findArticle(parameters.position.containingFile.name) ?: return@withNebula
        val nebulaArticle = article

        val root = nebulaArticle.root ?: return@withNebula
        val texts = getTextsRecursive(root)

        // Drop the completion dummy identifier so the text can be matched against the model
        val needle = parameters.position.text.replace("IntellijIdeaRulezzz", "")
        for (text in texts) {
            // Plain substring match. A short needle such as an empty string matches every text, so
            // variables from all texts are gathered.
            if (text.rawTextContent.contains(needle)) {
                variables.addAll(
                    text.contextVariables.entries.mapNotNull { (n, v) ->
                        if (n in hiddenSuggestions) return@mapNotNull null

                        val value = readVariableValue(v, text)
                        CompletionOffer(n, value, StardustIcons.Var)
                    }
                )
            }
        }
    }

    return variables.toList()
}

/**
 * Resolves a variable by interpolating "%name%" in the text's context. If the result equals the
 * input, for example "%product%" staying unchanged, the variable is treated as having no value and
 * null is returned.
 */
private fun readVariableValue(
    v: ModelRootOwner.InterpolationVariable,
    ctx: ModelBaseElement<*>,
): String? {
    val varString = "%${v.name}%"
    val interpolated = ctx.interpolateString(varString).result
    return interpolated?.takeIf { it != varString }
}

/**
 * Breadth-first walk of the model tree that returns text elements in level order. The seen set
 * stops any element from being visited twice.
 */
private fun getTextsRecursive(textsRoot: ModelTagElement): List<ModelTextElement> {
    val queue = ArrayDeque<ModelBaseElement<*>>()
    val seen = mutableSetOf<ModelBaseElement<*>>()

    val text = ArrayList<ModelTextElement>()

    queue.add(textsRoot)
    seen.add(textsRoot)

    while (queue.isNotEmpty()) {
        // The cast holds because only the root tag and children that are tag elements are ever
        // queued.
        val next = queue.removeFirst() as ModelTagElement
        next.children.forEach { c ->
            if (seen.add(c)) {
                if (c is ModelTextElement) {
                    text.add(c)
                }
                if (c is ModelTagElement) {
                    queue.add(c)
                }
            }
        }
    }

    return text
}
