/*
 * Adds completion entries inside XML attribute values from the module's completion dictionary. It
 * finds the nearest XML element around the caret, and only proceeds when that element is an
 * attribute value. The help module comes from the file being edited. Then each EntrySet in the
 * dictionary decides whether it applies to that attribute, and every entry of each matching set
 * becomes a plain lookup string.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElement;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.CompletionDictionary;
import stardust.project.dom.config.items.CompletionDictionaryEntry;
import stardust.project.dom.config.items.EntrySet;

public class XmlAttributeContentReferenceCompletion extends CompletionContributor {

    @Override
    public void fillCompletionVariants(@NotNull final CompletionParameters parameters, @NotNull final CompletionResultSet resultSet) {

        final XmlElement pointOfOrigin = PsiTreeUtil.getParentOfType(parameters.getOriginalPosition(), XmlElement.class);
        if (pointOfOrigin instanceof XmlAttributeValue) {
            // With no help module there is no dictionary to draw from, so the result set stays
            // empty.
            final HelpModule helpModule = HelpSolution.moduleForPsiElement(parameters.getOriginalFile());
            if (helpModule == null) {
                return;
            }
            final XmlAttributeValue attr = (XmlAttributeValue) pointOfOrigin;
            CompletionDictionary completionDictionary = helpModule.getCompletionDictionary();
            if (completionDictionary != null) {
                for (EntrySet dictionaryItem : completionDictionary.getItems()) {
                    // Each entry set decides for itself whether it applies to this attribute, so
                    // one attribute may collect entries from several sets.
                    if(dictionaryItem.isAvailableFor(attr)) {
                        for (CompletionDictionaryEntry entry : dictionaryItem.getEntries()) {
                            // Entries are added as plain strings with no insert handler, and a
                            // value listed in two matching sets is offered twice.
                            resultSet.addElement(LookupElementBuilder.create(entry.getTagValue()));
                        }
                    }
                }
            }
        }
    }
}
