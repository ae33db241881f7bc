/*
 * FooterLink models one custom link tag inside the footer. Its text is the interpolated, trimmed
 * content of the tag. The required href is read through a lazy holder set up during
 * initialization, and the optional icon is read raw from the XML attribute.
 */
package nebula.core.config.buildprofiles;

import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.Objects;
import java.util.Optional;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FooterLink extends ModelTagElement {
  @NonNls public final static String FOOTER_LINK = "link";
  @NonNls public final static String FOOTER_LINK_ICON = "icon";

  FooterLink(@NotNull ModelRootOwner<?> owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  public static ModelRootOwner.ElementProvider<XmlTag, FooterLink> FACTORY() {
    return FooterLink::new;
  }

  /**
   * This field is null until initializeCustomFieldsAndValidate assigns it, so getHref depends on
   * that step having run.
   */
  private NonNullNebulaLazy<@NotNull String> href;

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();
    // If href is missing, the supplier reports CNF018 and falls back to an empty string, which
    // keeps the value non-null for getHref.
    href = new NonNullNebulaLazy<>(() -> Optional.ofNullable(getProperty("href"))
        .orElseGet(() -> {
          addError(RuntimeProblem.fromTemplate(ProblemId.Config.CNF018, this));
          return "";
        })
    );
  }

  public @NotNull String getLinkText() {
    return ModelTextContentKt.interpolateRecursivelyNoCaps(this).trim();
  }

  public @NotNull String getHref() {
    return href.getValue().trim();
  }

  /**
   * Returns the icon attribute as written, untrimmed, or null if it is absent. It throws if there
   * is no base element.
   */
  public @Nullable String getIcon() {
    return Objects.requireNonNull(getBaseElement())
        .getAttributeValue(FOOTER_LINK_ICON);
  }

  @Override
  public void accept(ModelVisitor visitor) {
    if (visitor instanceof BuildProfiles.BuildProfilesVisitor visitorImpl) {
      visitorImpl.visitFooterLink(this);
    } else visitor.visitTagElement(this);
  }
}
