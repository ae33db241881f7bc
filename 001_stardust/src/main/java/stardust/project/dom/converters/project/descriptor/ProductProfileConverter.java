/*
 * Converts the text of a product reference in a help module's descriptor into the ProductProfile
 * DOM of a ".tree" file in the same module, and back into the profile's id. Completion lists every
 * ".tree" file in the module. Renaming a reference also renames the backing file, then hands the
 * suffixed name to the base rename. An unresolved reference offers a quick fix that creates the
 * product named by the descriptor's src attribute.
 */
package stardust.project.dom.converters.project.descriptor;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.DomUtil;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.ResolvingConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.descriptor.ProductsSource;
import stardust.project.dom.inspections.fixes.CreateProductQuickFix;
import stardust.util.StardustBundle;
import stardust.util.StardustMessages;
import stardust.util.Utils;

class ProductProfileConverter extends ResolvingConverter<ProductProfile> {

  private final static Logger LOG = Logger.getInstance(ProductProfileConverter.class);

  @Override
  public @Nullable ProductProfile fromString(@Nullable @NonNls String s, final ConvertContext context) {
    // Each lookup step yields null when the one before it found nothing, so a missing module,
    // top-level file or PSI file leaves the reference unresolved.
    HelpModule module = HelpSolution.getInstance(context.getProject()).getModuleForFile(context.getFile());
    final VirtualFile vFile = module == null ? null : module.findFirstTopLevelFile(s);
    final PsiFile psiFile = vFile == null ? null : module.psiFileFromVirtual(vFile);
    return psiFile == null ? null : Utils.getDomFile(psiFile, ProductProfile.class);
  }

  @Override
  public @Nullable String toString(@Nullable ProductProfile s, ConvertContext context) {
    // Only the id string is written back; a null profile yields null.
    return s == null ? null : s.getId().getStringValue();
  }

  @Override
  public String getErrorMessage(@Nullable String s, ConvertContext context) {
    // The message gets the raw unresolved text, so it shows exactly what the user typed.
    return StardustBundle.message("converters.product.does.not.exist", s);
  }

  @Override
  public void handleElementRename(GenericDomValue<ProductProfile> element, ConvertContext context, String newElementName) {
    final HelpModule helpModule = HelpSolution.getInstance(context.getProject()).getModuleForFile(context.getFile());
    if (helpModule == null) return;
    // The new name gets the ".tree" suffix unless it already has it, so "guide" becomes "guide.tree".
    String newName = newElementName.endsWith(".tree") ? newElementName : newElementName + ".tree";
    final ProductProfile profile = element.getValue();
    if (profile != null) {
      // The file is found from the profile's current id plus ".tree", for example id "guide" finds
      // "guide.tree".
      final VirtualFile file = helpModule.findFileByName(profile.getId().getStringValue() + ".tree", null);
      if (file != null) {
        try {
          // If the rename fails, the error is logged and shown to the user, but the reference text
          // is still updated below.
          file.rename(this, newName);
        }
        catch (IOException e) {
          LOG.info("Exception in ProductProfileConverter.handleElementRename()", e);
          Utils.showError(StardustMessages.getInstance().getMessage("converters.profile.cannot.rename", file.getName(), e.getMessage()), helpModule.getIdeaProject(), null);
        }
      }
      // The base rename runs only when the reference currently resolves to a profile, and it
      // receives the name with the suffix.
      super.handleElementRename(element, context, newName);
    }
  }

  @Override
  public @Nullable LookupElement createLookupElement(ProductProfile profile) {
    // The completion text is the id plus ".tree", with the product name shown as grayed type text
    // and the tree icon shown beside it.
    return LookupElementBuilder.create(profile.getId().getStringValue() + ".tree")
      .withTypeText(profile.getProductName().getValue(), true)
      .withIcon(profile.getTreeIcon());
  }

  @Override
  public LocalQuickFix[] getQuickFixes(ConvertContext context) {
    // The fix is built from the tag of the reference's invocation element, whose DOM element is
    // cast to ProductsSource so its src value can name the file to create.
    final XmlTag xmlElement = context.getInvocationElement().getXmlTag();
    if (xmlElement != null) {
      final DomManager domManager = DomManager.getDomManager(context.getProject());
      ProductsSource descriptor = (ProductsSource) domManager.getDomElement(xmlElement);
      if (descriptor != null) {
        String productFileName = descriptor.getSrc().getStringValue();
        if (productFileName != null) {
          // The base file name that Utils derives from src is passed on, together with false, to
          // the create-product fix.
          return new LocalQuickFix[]{new CreateProductQuickFix(Utils.getBaseFileName(productFileName), false)};
        }
      }
    }
    // With no tag, no DOM element or no src value, no fix is offered.
    return LocalQuickFix.EMPTY_ARRAY;
  }

  @Override
  public @NotNull Collection<? extends ProductProfile> getVariants(ConvertContext context) {
    final List<ProductProfile> result = new ArrayList<>();
    HelpModule module = HelpSolution.getInstance(context.getProject()).getModuleForFile(context.getFile());
    if (module != null) {
      // FilenameUtils.getExtension returns the extension without the leading dot
      List<VirtualFile> treeFiles = module.findFiles(f -> FilenameUtils.getExtension(f.getName()).equals("tree"), null, true);
      for (VirtualFile handbook : treeFiles) {
        // Files that do not load as a ProductProfile DOM are skipped rather than offered.
        ProductProfile dom = Utils.getDomFile(module.psiFileFromVirtual(handbook), ProductProfile.class);
        if (dom != null) {
          result.add(dom);
        }
      }
    }
    return result;
  }

  @Override
  public @Nullable PsiElement resolve(ProductProfile o, ConvertContext context) {
    // The target is the file that holds the profile's PSI element. When there is no containing
    // file but the profile exists, the value element of the reference itself is returned instead,
    // so the reference still counts as resolved.
    PsiElement psi = getPsiElement(o);
    if (psi == null) return null;
    PsiElement psiFile = psi.getContainingFile();
    return psiFile == null && o != null ? DomUtil.getValueElement((GenericDomValue)context.getInvocationElement()) : psiFile;
  }
}
