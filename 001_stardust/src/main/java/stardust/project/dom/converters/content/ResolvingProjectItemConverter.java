/*
 * Serves as a base for converters whose values are DomItem entries referenced by id. Subclasses
 * supply the variants, the resolving fromString and an error-message key. This class writes the id
 * back as text, builds lookup items through Utils, points navigation at the id attribute, and
 * finds the module whose items apply.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.shared.Originable;
import stardust.util.StardustMessages;
import stardust.util.Utils;

public abstract class ResolvingProjectItemConverter<T extends DomItem> extends ResolvingConverter<T> {

  protected abstract String getErrorMessageKey();

  @Override
  public @Nullable LookupElement createLookupElement(final T t) {
    return Utils.createItemLookupElement(t);
  }

  @Override
  public @Nullable PsiElement getPsiElement(final @Nullable T resolvedValue) {
    // Navigation targets the value of the resolved item's id attribute, or nothing when the value
    // did not resolve.
    return resolvedValue == null ? null : resolvedValue.getId().getXmlAttributeValue();
  }

  /**
   * An Originable element takes its module from its origin value, which may be null, and any other
   * DomItem uses its containing module. A tag whose DOM element is not a DomItem gives null.
   */
  @Nullable HelpModule contextModule(final @NotNull ConvertContext context) {
    DomElement domElement = DomManager.getDomManager(context.getProject()).getDomElement(context.getTag());

    if (!(domElement instanceof DomItem)) return null;

    if (domElement instanceof Originable) {
      return ((Originable) domElement).getOrigin().getValue();
    }

    return ((DomItem)domElement).getContainingModule();
  }

  @Override
  public abstract @NotNull Collection<? extends T> getVariants(final ConvertContext convertContext);

  @Override
  public @Nullable String toString(@Nullable final T t, final ConvertContext convertContext) {
    return t == null ? null : t.getId().getStringValue();
  }

  @Override
  public String getErrorMessage(final @Nullable String s, final ConvertContext context) {
    // The subclass key is formatted with the unresolved text s as its argument.
    return StardustMessages.getInstance().getMessage(getErrorMessageKey(), s);
  }
}
