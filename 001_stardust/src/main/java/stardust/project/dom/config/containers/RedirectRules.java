/*
 * Holds a list of rule sub-tags as a DOM container and also exposes them as a model tree. New
 * rules go in at the front through addRule(0), run inside modify. getRoot builds a ModelTagElement
 * over this element's XML tag and caches it on the XML element. The cache is dropped when the
 * containing file changes, or on any PSI change when there is no file.
 */
package stardust.project.dom.config.containers;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.xml.XmlElement;
import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.SubTagList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.RedirectRule;
import stardust.project.model.ModelRootOwner;
import stardust.project.model.ModelTagElement;

public abstract class RedirectRules extends DomItemContainer<RedirectRule> implements ModelRootOwner {
    public static final String RULE = "rule";

    @Override
    @SubTagList(RULE)
    @NotNull
    @Stubbed
    public abstract List<RedirectRule> getItems();

    @Override
    @NotNull
    public RedirectRule newItem() {
        // Position 0 puts the new rule before the existing ones. The cast selects the Computable
        // form of modify, so the created rule is returned to the caller.
        return modify((Computable<RedirectRule>) () -> addRule(0));
    }

    public abstract RedirectRule addRule();


    public abstract RedirectRule addRule(int pos);

    @Override
    @Nullable
    public ModelTagElement getRoot(){
        XmlElement xmlElement = getXmlElement();
        // The provider runs only when no valid cached value exists for this XML element, so
        // repeated calls share one ModelTagElement.
        return CachedValuesManager.getCachedValue(xmlElement, () -> {
            ModelTagElement value = null;
            // Any Throwable other than cancellation during construction is swallowed, so callers
            // must handle a null root.
            try {
                value = new ModelTagElement(RedirectRules.this, null, null, getXmlTag(), false);
            } catch (ProcessCanceledException e) {
                throw e;
            } catch (Throwable th) {
                // a failed build leaves the root null
            }

            VirtualFile containerFile = getContainerFile();
            // A null value is cached too and stays null until the dependency changes. Depending on
            // the file alone avoids rebuilding the root on edits elsewhere. The global PSI
            // modification count is the fallback when there is no file, and it invalidates the
            // root on any change.
            return CachedValueProvider.Result.create(value, containerFile == null ? PsiModificationTracker.MODIFICATION_COUNT : containerFile);
        });
    }
}
