/*
 * Completes shortcut key values with keymap action ids. The cache-based base class takes the
 * keymap model for the solution's current product from getListOfItems. It streams that model's
 * actions through getCachedItems and turns each action into a lookup element.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.keymaps.IAction
import com.intellij.writerside.nebula.keymaps.IAction.Companion.getFirstShortcutKeys
import com.intellij.writerside.nebula.keymaps.IKeymapModel
import com.intellij.writerside.nebula.services.withNebula
import java.util.function.Function
import java.util.stream.Stream
import stardust.ui.icons.StardustIcons
import stardust.util.PsiRefUtil

class ShortcutKeyCompletionContributor : ItemCacheBasedCompletionContributor<IKeymapModel, IAction>() {
    override fun getElementPattern(): ElementPattern<*> {
        return PsiRefUtil.patternForValueOf("key", "shortcut", true)
    }

    /**
     * Returns an empty list when the parameters, project, current product or loaded model is
     * missing, and otherwise a one-element list holding that model.
     */
    override fun getListOfItems(completionParameters: CompletionParameters?): MutableList<IKeymapModel> {
        completionParameters?.position?.project?.let { project ->
            val model = project.withNebula {
                val product = it.solution.currentProduct ?: return@withNebula null
                it.solution.cacheStorage.keymap.getOrLoadItem(product)
            }
            if (model != null) return mutableListOf(model)
        }
        return mutableListOf()
    }

    override fun createLookupElement(action: IAction): LookupElement {
        // Each action can be found by its id or by any of its shortcut key strings, and its first
        // shortcut keys appear as grayed type text.
        return LookupElementBuilder.create(action.id)
            .withLookupStrings(action.shortcuts?.map { it.keys }?.toSet() ?: emptySet())
            .withTypeText(action.getFirstShortcutKeys(), true)
            .withIcon(StardustIcons.Shortcut)
            .withInsertHandler { context, _ ->
                context.document.replaceString(context.startOffset, context.startOffset + action.id.length, action.id)
            }
    }

    /**
     * Gives no actions when there is no selector tag; otherwise the tag plays no part in which
     * actions are streamed.
     */
    override fun getCachedItems(selector: XmlTag?): Function<IKeymapModel, Stream<IAction>> = Function {
        if (selector == null) Stream.empty()
        else it.actionsStream()
    }
}
