/*
 * Abstract base for completions drawn from a file-based index. The final addCompletions walks the
 * values stored under the key from getIndexFieldName in the index from getIndexId, over the
 * project's all scope, and hands each one to the processor that a subclass builds around the
 * result set. createLookupElement builds an item named after a file, with an icon and an insert
 * handler. When the file belongs to a different help module than the edited file, that handler
 * writes the file's module name into the origin attribute of the enclosing tag.
 */
package stardust.project.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.ID;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;

public abstract class FileIndexBasedCompletionContributor<I> extends StardustCompletionContributor {

    @NotNull
    abstract ID<String, I> getIndexId();

    @NotNull
    abstract FileBasedIndex.ValueProcessor<? super I> getProcessor(
            @NotNull CompletionResultSet resultSet,
            CompletionParameters parameters);

    @NotNull
    abstract String getIndexFieldName();

    @Nullable
    abstract Icon getCompletionIcon(@NotNull VirtualFile virtualFile);

    /**
     * Passes no custom icon, so getCompletionIcon chooses the icon for each file.
     */
    @NotNull
    LookupElement createLookupElement(@NotNull VirtualFile itemFile, @NotNull String quickTitle) {
        return createLookupElement(itemFile, quickTitle, null);
    }

    @NotNull
    LookupElement createLookupElement(@NotNull VirtualFile itemFile, @NotNull String quickTitle, @Nullable Icon customIcon) {
        return LookupElementBuilder.create(itemFile.getName())
                .withTypeText(quickTitle, true)
                .withIcon(customIcon != null ? customIcon : getCompletionIcon(itemFile))
                .withInsertHandler((insertionContext, lookupElement) -> {

                    // The module comes from the original file, not from the completion copy being
                    // edited.
                    HelpModule targetModule = HelpSolution.getInstance(insertionContext.getProject()).getModuleForFile(insertionContext.getFile().getOriginalFile());
                    PsiManager manager = PsiManager.getInstance(insertionContext.getProject());

                    PsiFile psiImageFile = manager.findFile(itemFile);

                    if (psiImageFile != null) {
                        HelpModule sourceModule = HelpSolution.moduleForPsiElement(psiImageFile);

                        // Item from another module: mark the tag with the module it comes from
                        if (sourceModule != null && !sourceModule.equals(targetModule)) {
                            // Example: an item from module shared inserted into a file of module
                            // docs gets origin="shared"; when the edited file has no module,
                            // equals against null is false and origin is still set.
                            PsiElement element = PsiUtilCore.getElementAtOffset(insertionContext.getFile(), insertionContext.getStartOffset());
                            // With strict set to false, the element at the offset counts if it is
                            // a tag itself.
                            XmlTag targetElement = PsiTreeUtil.getParentOfType(element, XmlTag.class, false);
                            if (targetElement != null) targetElement.setAttribute("origin", sourceModule.getName());
                        }
                    }

                });
    }

    @Override
    protected final void addCompletions(@NotNull CompletionParameters completionParameters, @NotNull ProcessingContext processingContext, @NotNull CompletionResultSet completionResultSet) {

        // A null file filter lets the values from every file through to the processor.
        FileBasedIndex.getInstance().
                processValues(getIndexId(),
                        getIndexFieldName(),
                        null,
                        getProcessor(completionResultSet, completionParameters),
                        GlobalSearchScope.allScope(completionParameters.getPosition().getProject()));

    }
}
