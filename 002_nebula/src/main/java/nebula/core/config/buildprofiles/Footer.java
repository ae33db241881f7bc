package nebula.core.config.buildprofiles;

import com.intellij.psi.xml.XmlTag;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.content.article.tags.ImageSource;
import nebula.core.content.article.tags.ImageSourcesKt;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;
import nebula.core.problems.MayBeProblemKt;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Footer extends ModelTagElement {
  @NonNls public final static String FOOTER = "footer";
  @NonNls public final static String PROPERTY_NOTICE = "notice";
  @NonNls private final static String PROPERTY_ICP = "icp";
  @NonNls private final static String PROPERTY_COPYRIGHT = "copyright";
  @NonNls private final static String PROPERTY_POWERED_BY = "powered-by";

  /**
   * The constructor is package-private, so code outside this package creates footers through the
   * provider that FACTORY returns.
   */
  Footer(@NotNull ModelRootOwner<?> owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  public static ModelRootOwner.ElementProvider<XmlTag, Footer> FACTORY() {
    return Footer::new;
  }

  /**
   * Returns null when there is no powered-by element. Boolean.parseBoolean is true only for "true"
   * in any case, so text such as "yes" or "1" gives false, not null.
   */
  @Nullable
  public Boolean getPoweredBy() {
    return Optional.ofNullable(getFirstDescendantElementByName(PROPERTY_POWERED_BY))
        .map(ModelTextContentKt::interpolateRecursivelyNoCaps)
        .map(String::trim)
        .map(Boolean::parseBoolean)
        .orElse(null);
  }

  /**
   * Only direct children of type Social are listed, found through getChildren, while the text
   * getters search all descendants.
   */
  public @NotNull List<Social> getSocialLinks() {
    return getChildren(Social.class);
  }

  public @NotNull List<FooterLink> getCustomLinks() {
    return getChildren(FooterLink.class);
  }

  /**
   * Gives null when there is no notice element; a notice element with only whitespace gives an
   * empty string.
   */
  @Nullable
  public String getNotice() {
    return Optional.ofNullable(getFirstDescendantElementByName(PROPERTY_NOTICE))
        .map(ModelTextContentKt::interpolateRecursivelyNoCaps)
        .map(String::trim)
        .orElse(null);
  }
  /**
   * Reads href straight from the XML attribute, without interpolation or trimming, unlike the
   * notice text.
   */
  @Nullable
  public String getNoticeHref() {
    return Optional.ofNullable(getFirstDescendantElementByName(PROPERTY_NOTICE))
        .map(e -> e.getBaseElement().getAttributeValue("href"))
        .orElse(null);
  }
  @Nullable
  public String getNoticeIcon() {
    return Optional.ofNullable(getFirstDescendantElementByName(PROPERTY_NOTICE))
        .map(e -> e.getBaseElement().getAttributeValue("icon"))
        .orElse(null);
  }

  /**
   * Returns null without reporting anything when the notice has no icon attribute; otherwise it
   * resolves the icon through getImageSource.
   */
  @Nullable
  public ImageSource getNoticeIconSource(Consumer<@NotNull RuntimeProblem> addError) {
    final var icon = getNoticeIcon();
    return icon == null ? null : getImageSource(icon, addError);
  }

  /**
   * Resolves src with VIS001 as the problem id and hands any errors to addError. requireNonNull
   * throws if the wrapper gives back null, but the ImageSource that getResult returns may still be
   * null.
   */
  @Nullable
  public ImageSource getImageSource(String src, Consumer<@NotNull RuntimeProblem> addError) {
    return Objects.requireNonNull(MayBeProblemKt.withUnwrappedErrors(
        ImageSourcesKt.resolveImageSource(this, src, ProblemId.VisualAid.VIS001), addError)).getResult();
  }

  @Nullable
  public String getIcp() {
    return Optional.ofNullable(getFirstDescendantElementByName(PROPERTY_ICP))
        .map(ModelTextContentKt::interpolateRecursivelyNoCaps)
        .map(String::trim)
        .orElse(null);
  }

  @Nullable
  public String getCopyright() {
    return Optional.ofNullable(getFirstDescendantElementByName(PROPERTY_COPYRIGHT))
        .map(ModelTextContentKt::interpolateRecursivelyNoCaps)
        .map(String::trim)
        .orElse(null);
  }

  /**
   * Build-profile visitors get the Footer-specific callback, and any other visitor treats this as
   * a plain tag element.
   */
  @Override
  public void accept(ModelVisitor visitor) {
    if (visitor instanceof BuildProfiles.BuildProfilesVisitor visitorImpl) {
      visitorImpl.visitFooter(this);
    } else visitor.visitTagElement(this);
  }
}
