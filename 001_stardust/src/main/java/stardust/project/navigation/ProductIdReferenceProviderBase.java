/*
 * Resolves each entry of a comma-separated attribute to the XML that defines it. A plain entry is
 * matched against the project's product list. An entry prefixed with @ inside an `instance`
 * attribute is matched against the instance groups of the element's module. The splitting base
 * class creates one reference per entry, and resolve reads the entry back through its range on
 * every call, so edits take effect at once.
 */
package stardust.project.navigation;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;
import com.intellij.writerside.nebula.services.HelpSolutionProviderKt;

import java.util.Objects;
import java.util.function.BiFunction;

import nebula.core.content.groups.InstanceGroup;
import nebula.core.content.groups.InstanceGroupModelOwner;
import nebula.core.project.HelpModule;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;

public abstract class ProductIdReferenceProviderBase extends SeparatedListReferenceProviderBase {

  @Override
  protected BiFunction<PsiElement, TextRange, PsiReference> constructReference() {
    // Default factory that makes every entry a ProductIdReference; subclasses return their own
    // subtype.
    return ProductIdReference::new;
  }

  public static class ProductIdReference extends PsiReferenceBase<PsiElement> implements StardustContentReference {

    public ProductIdReference(@NotNull PsiElement element, TextRange rangeInElement) {
      super(element, rangeInElement);
    }

    @Override
    public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
      return getElement();
    }

    @Override
    public @Nullable PsiElement resolve() {
      // The cast assumes the registered pattern only hands this reference attribute values.
      XmlAttributeValue element = (XmlAttributeValue) getElement();
      String elementText = getElement().getText();
      TextRange referenceRange = getRangeInElement();
      // The range was fixed when the reference was created; if the text is now shorter than its
      // end offset, the entry can no longer be read, so nothing resolves.
      if (elementText.length() < referenceRange.getEndOffset()) {
        return null;
      }
      String id = referenceRange.substring(elementText);
      // Example: for instance="@docs" the element text is "@docs" with its quotes, the range [1,6)
      // gives @docs, and the group id looked up is docs.
      if (id.startsWith("@")) {
        // The @ form is only honoured in an attribute named instance; anywhere else it resolves to
        // null.
        if (element.getParent() instanceof XmlAttribute attribute && "instance".equals(attribute.getName())) {
          String instanceGroupId = id.substring("@".length());
          return HelpSolutionProviderKt.withNebula(element.getProject(), nebula -> {
            HelpModule module = nebula.findModuleForPsiElement(element);
            if (module != null) {
              // Walks the roots of all instance-group model owners of the module, skipping null
              // roots, and takes the base tag of the first InstanceGroup child whose group id
              // matches exactly.
              XmlTag rawTagElement = module.getInstanceGroupModelOwners().stream()
                .map(InstanceGroupModelOwner::getRoot)
                .filter(Objects::nonNull)
                .flatMap(it -> it.getChildElementsAsList().stream())
                .filter(it -> it instanceof InstanceGroup instanceGroup && instanceGroupId.equals(instanceGroup.getGroupId()))
                .map(it -> ((InstanceGroup) it).getBaseElement())
                .filter(Objects::nonNull)
                .findFirst().orElse(null);
              // A tag's id attribute value is preferred as the target; a tag without an id falls
              // back to the tag itself.
              if (rawTagElement != null) {
                XmlAttribute idAttribute = rawTagElement.getAttribute("id");
                if (idAttribute != null) {
                  return idAttribute.getValueElement();
                }
                return rawTagElement;
              }
            }
            return null;
          });
        }
        return null;
      }
      else {
        // Plain entries match a product id exactly. Among matching products, the first whose id
        // has an XML value wins, and no match yields null.
        return HelpSolution.getInstance(element.getProject()).productList().stream()
          .filter(it -> id.equals(it.getId().getStringValue()))
          .map(it -> it.getId().getXmlAttributeValue()).filter(Objects::nonNull)
          .findFirst().orElse(null);
      }
    }

  }
}
