/*
 * Offers completion of variable names typed after a "%" marker. It finds the last "%" before the
 * caret in the current leaf, checks the text from there to the caret against ENDS_WITH_VARIABLE,
 * and takes its first group as the typed prefix. Candidates come from the module's variables, from
 * context-referable variables of the current product, and from a fixed "instance" entry, and the
 * ones that match are added.
 */
package stardust.project.completion.markdown

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.util.startOffset
import com.intellij.util.ProcessingContext
import stardust.project.HelpSolution
import stardust.project.dom.converters.content.XmlContentReferenceCompletion
import stardust.ui.icons.StardustIcons

object VariableCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet,
    ) {
        val position = parameters.position

        val leaf = position
        val leafText = position.text

        // The caret's offset inside the leaf is parameters.offset minus the leaf start, and the
        // search begins one character before it. For example, a leaf at 100 with the caret at 105
        // searches backward from index 4.
        val markerPos = leafText.lastIndexOf("%", parameters.offset - (leaf.startOffset) - 1)
        if (markerPos == -1) return

        // The slice runs from the "%" up to the caret, so the "%" is included.
        val preCaretString = leafText.substring(
            startIndex = markerPos,
            endIndex = parameters.offset - (leaf.startOffset)
        )

        val match = ENDS_WITH_VARIABLE.matchEntire(preCaretString)
        if (match != null) {
            val variablePrefix = match.groups[1]!!.value

            val module = HelpSolution.getInstance(parameters.originalFile.project).getModuleForFile(parameters.originalFile)

            val currentProduct = module?.solution?.currentProduct
            val vars = module?.variables?.vars.orEmpty()
            // Collecting into a set drops offers that CompletionOffer's equality treats as
            // duplicates.
            val offers = vars.map {
                CompletionOffer(
                    it.name(),
                    it.value(module?.solution?.currentProduct),
                    icon = StardustIcons.GlobalVar
                )
            }.toMutableSet()

            currentProduct?.let { product ->
                runReadAction {
                    offers.addAll(getContextReferableVariables(parameters, product))
                }
            }

            // With no current product the value is null, so this entry is skipped below.
            offers.add(
                CompletionOffer("instance", currentProduct?.name, StardustIcons.GlobalVar)
            )

            // The matcher uses the typed variable prefix rather than the default prefix.
            val variableResultSet = result.withPrefixMatcher(
                result.prefixMatcher.cloneWithPrefix(variablePrefix)
            )

            for (v in offers) {
                if (!v.name.startsWith(variablePrefix)) continue

                // Offers without a value are left out, since the value is shown as their type
                // text.
                if (v.value == null) continue

                val lookupElement = LookupElementBuilder.create(v.name)
                    .withIcon(v.icon)
                    .withTypeText(v.value, true)
                    .withInsertHandler(XmlContentReferenceCompletion.VarInsertHandler(v.name))

                variableResultSet.addElement(lookupElement)
            }
        }
    }
}
