/*
 * Offers Markdown link-destination completion in topic files, handing off to
 * fillMdContentReferenceCompletionVariants once the caret has an original position and the file
 * belongs to a help module.
 */
package stardust.project.completion.markdown

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import stardust.markdown.isMarkdownTopicFile
import stardust.project.HelpSolution

class MdContentReferenceCompletion : CompletionContributor() {
    override fun fillCompletionVariants(parameters: CompletionParameters, resultSet: CompletionResultSet) {
        if (!parameters.isMarkdownTopicFile()) return
        val position = parameters.originalPosition ?: return
        val originalFile = parameters.originalFile
        // Files that HelpSolution cannot place in a module get no suggestions, since anchor lookup
        // later resolves articles through that module.
        if (HelpSolution.getInstance(originalFile.project).getModuleForFile(originalFile) == null) return
        fillMdContentReferenceCompletionVariants(resultSet, parameters, originalFile, position)
    }
}
