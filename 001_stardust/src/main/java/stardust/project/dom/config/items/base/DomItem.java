/*
 * Serves as the common base class for configuration DOM items. The id, filter, instance, tags and
 * publication accessors are abstract, and the platform or subclasses provide them. Default
 * completion text, display name and tooltips are derived from the id and from the help module that
 * contains the item's XML tag. Edits made by remove and removeUsages go through modify, which runs
 * them as a write command in the tag's project.
 */
package stardust.project.dom.config.items.base;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.refactoring.RefactoringFactory;
import com.intellij.refactoring.RenameRefactoring;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.TypeChooser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import nebula.util.ReadActionsKt;
import nebula.util.TokenFilter;
import nebula.util.TokenFilterAliasContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.Tag;
import stardust.project.dom.config.items.trees.TocElement;
import stardust.project.dom.content.BoundContentElement;
import stardust.project.dom.converters.content.TokenFilterConverter;
import stardust.project.dom.converters.project.TagConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.project.shared.ItemCompletionInfoProvider;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustMessages;
import stardust.util.Utils;

public abstract class DomItem extends TypeChooser implements DomElement, Disposable, ItemCompletionInfoProvider
{
   public static final String TAGS = "tags";

   public enum PublicationAccesMode
   {
      Name,
      ID,
      Bulk
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void dispose()
   {

   }

   /**
    * TokenFilterConverter turns the filter attribute text into a TokenFilter.
    */
   @Convert(value = TokenFilterConverter.class)
   @NotNull
   public abstract VariableAwareAttributeValue<TokenFilter> getFilter();

   @Nullable
   public XmlAttributeValue getIdRef()
   {
      return getId().getXmlAttributeValue();
   }

   /**
    * Uses the id, with Utils.unknownIfNull substituting its fallback text when the id attribute
    * has no value.
    */
   @Override
   public String toString()
   {
      return Utils.unknownIfNull(getId().getStringValue());
   }

   public Project getProject()
   {
      return getManager().getProject();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   @NotNull
   public String getCompletionVariantToInsert()
   {
      return Utils.unknownIfNull(getId().getStringValue());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   @Nullable
   public String getCompletionTipToDisplay()
   {
      // An item outside any help module gets no tip, rather than a message with a null module
      // name.
      if (getContainingModule() == null)
      {
         return null;
      }
      return StardustMessages.getInstance().getMessage("config.module", getContainingModule().getName());
   }

   @NotNull
   public String getDisplayName()
   {
      return Utils.unknownIfNull(getId().getStringValue());
   }

   @NotNull
   public String getQuickNavTooltip()
   {
      // The tooltip names the containing module, or the unknownIfNull fallback when there is none,
      // followed by the DOM presentation's type name.
      return StardustMessages.getInstance().getMessage("config.module.nav.tooltip",
         Utils.unknownIfNull(getContainingModule(), m -> m.getName()), getPresentation().getTypeName());
   }

   @Nullable
   public HelpModule getContainingModule()
   {
      // The XML tag is read through fastReadActionIfNeeded and mapped to its help module by
      // HelpSolution.
      return HelpSolution.moduleForPsiElement((PsiElement) ReadActionsKt.fastReadActionIfNeeded(this::getXmlTag));
   }

   @Nullable
   public TokenFilterAliasContext getAliasContext()
   {
      // Returns null when the item belongs to no help module.
      final HelpModule m = getContainingModule();
      if (m == null)
      {
         return null;
      }
      return m.getAliasContext();
   }

   @NotNull
   public abstract VariableAwareAttributeValue<String> getInstance();

   @NotNull
   public <T extends DomItem> DomItemContainer<T> getContainer()
   {
      // The false argument makes the search non-strict, so an element that is itself a container
      // would return itself. The cast to the caller's type parameter is unchecked.
      return getParentOfType(DomItemContainer.class, false);
   }

   public boolean shouldCheckIfUnused()
   {
      // Subclasses may override this to leave themselves out of unused-item checks.
      return true;
   }

   @NotNull
   public abstract GenericAttributeValue<Object> getId();

   @Nullable
   public PsiElement getReferenceElement()
   {
      // removeUsages uses this element as the rename target whose usages it searches.
      return getId().getXmlAttributeValue();
   }

   @Attribute(DomItem.TAGS)
   @Convert(value = TagConverter.class)
   @NotNull
   public abstract VariableAwareAttributeValue<List<Tag>> getItemTags();

   public void removeUsages()
   {
      final HelpModule m = getContainingModule();
      // Invalid items, and items outside a module, have no usages to clean up.
      if (!isValid() || m == null)
      {
         return;
      }
      // A rename refactoring is created only to reuse its usage search; the random new name is
      // never applied, because only findUsages is called.
      final RenameRefactoring usagesFinder = RefactoringFactory.getInstance(m.getIdeaProject())
         .createRename(getReferenceElement(), String.valueOf(Math.random()), false, true);
      final UsageInfo[] usages = usagesFinder.findUsages();
      for (UsageInfo ui : usages)
      {
         // Stale usages, usages that have no XML tag around them, and tags without a valid DOM
         // element are skipped.
         if (!ui.isValid() || ui.getElement() == null)
         {
            continue;
         }
         XmlTag currentTag = PsiTreeUtil.getParentOfType(ui.getElement(), XmlTag.class, false);
         if (currentTag == null)
         {
            continue;
         }
         final DomElement domElement = DomManager.getDomManager(currentTag.getProject()).getDomElement(currentTag);
         if (domElement == null || !domElement.isValid())
         {
            continue;
         }

         // Each undefine runs in its own write command. Bound content is removed only when its
         // bound item equals this item, while TOC elements that reference it are removed outright.
         modify(() ->
         {
            if (domElement instanceof BoundContentElement)
            {
               if (equals(((BoundContentElement) domElement).getBoundItem()))
               {
                  domElement.undefine();
               }
            }
            else if (domElement instanceof TocElement)
            {
               domElement.undefine();
            }
         });
      }
   }

   /**
    * Collects, for each reference to the id attribute value found in all scope, the parent product
    * of a referring TocElement. Duplicates are kept, one per reference, and the returned list is
    * read-only.
    */
   @NotNull
   public List<ProductProfile> findProductScopeUsages()
   {
      final List<ProductProfile> result = new ArrayList<>();
      final DomManager domManager = getManager();
      final Collection<PsiReference> references =
         ReferencesSearch.search(getIdRef(), GlobalSearchScope.allScope(getIdRef().getProject()), false).findAll();
      for (final PsiReference reference : references)
      {
         // Unlike in removeUsages, this search is strict, so a reference element that is itself a
         // tag is skipped in favour of its parent tag.
         final XmlTag soughtParent = PsiTreeUtil.getParentOfType(reference.getElement(), XmlTag.class);
         if (soughtParent != null)
         {
            DomElement referringElement = domManager.getDomElement(soughtParent);
            if (referringElement instanceof TocElement)
            {
               result.add(((TocElement) referringElement).getParentProduct());
            }
         }
      }
      return Collections.unmodifiableList(result);
   }

   public void remove()
   {
      remove(false);
   }

   /**
    * Usages are removed first, because removeUsages returns early once the item is no longer valid
    * after undefine.
    */
   public void remove(boolean removeUsages)
   {
      if (removeUsages)
      {
         removeUsages();
      }
      modify(this::undefine);
   }

   public void modify(@NotNull final Runnable modifier)
   {
      // An item without an XML tag is not written, so the change is dropped without notice.
      final XmlTag xmlTag = getXmlTag();
      if (xmlTag != null)
      {
         WriteCommandAction.runWriteCommandAction(xmlTag.getProject(), modifier);
      }
   }

   /**
    * Works like the Runnable form but returns the computed value, or null when there is no tag.
    */
   @Nullable
   public <T> T modify(@NotNull final Computable<T> modifier)
   {
      final XmlTag xmlTag = getXmlTag();
      if (xmlTag != null)
      {
         return WriteCommandAction.runWriteCommandAction(xmlTag.getProject(), modifier);
      }
      return null;
   }

   @Override
   @NotNull
   public Icon getCompletionIcon()
   {
      return StardustIcons.ElementSelf;
   }

   @NotNull
   public abstract List<String> getPublicationReferences();

   public abstract PublicationAccesMode getPublicationAccess();

   @Nullable
   public HelpSolution getHelpSolution()
   {
      final XmlTag xmlTag = getXmlTag();
      return xmlTag == null ? null : HelpSolution.getInstance(xmlTag.getProject());
   }

   @Nullable
   public com.intellij.openapi.module.Module getIdeaModule()
   {
      final XmlTag element = getXmlTag();
      if (element == null)
      {
         return null;
      }
      return ModuleUtil.findModuleForPsiElement(element);
   }

   @Nullable
   public VirtualFile getContainerFile()
   {
      final XmlTag tag = getXmlTag();
      // Returns null for a missing or invalid tag, so openSelfInEditor stops before navigating.
      return tag == null || !tag.isValid() ? null : tag.getContainingFile().getVirtualFile();
   }

   public void openSelfInEditor()
   {
      final XmlElement element = getXmlElement();
      if (element == null)
      {
         return;
      }
      final VirtualFile virtualFile = getContainerFile();
      if (virtualFile == null)
      {
         return;
      }

      // Places the caret at the start offset of the item's XML element; navigate(true) also
      // requests focus for the editor.
      final OpenFileDescriptor descriptor = new OpenFileDescriptor(
         element.getProject(),
         virtualFile,
         element.getTextRange().getStartOffset()
      );
      descriptor.navigate(true);
   }
}
