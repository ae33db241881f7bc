/*
 * Social models one social-link tag in the footer. Its type and href are computed through lazy
 * holders set up in initializeCustomFieldsAndValidate. A missing or unrecognized value adds a
 * configuration problem and falls back to a default, so both getters return non-null values. The
 * link text is the tag's interpolated, trimmed content.
 */
package nebula.core.config.buildprofiles;

import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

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

public class Social extends ModelTagElement {
  @NonNls public final static String SOCIAL = "social";

  Social(@NotNull ModelRootOwner<?> owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  public static ModelRootOwner.ElementProvider<XmlTag, Social> FACTORY() {
    return Social::new;
  }

  /**
   * Both holders are null until initializeCustomFieldsAndValidate runs, so getType and getHref
   * must not be called before it.
   */
  private NonNullNebulaLazy<@NotNull SocialType> type;
  private NonNullNebulaLazy<@NotNull String> href;

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();
    type = new NonNullNebulaLazy<>(() -> {
      // The raw attribute is kept in a variable so that the CNF019 problem can include it, which
      // is null when the attribute is missing.
      final var typeAttr = getProperty("type");
      // Optional.map turns a null result from findForValue into an empty Optional. So type="foo"
      // with no match reports CNF019 with "foo" and yields EMAIL, just as a missing attribute
      // does.
      return Optional.ofNullable(typeAttr)
          .map(SocialType::findForValue)
          .orElseGet(() -> {
            // Unknown or missing type: report it and fall back to e-mail
            addError(RuntimeProblem.fromTemplate(ProblemId.Config.CNF019, this, typeAttr));
            return SocialType.EMAIL;
          });
    });
    // A missing href reports CNF018 and becomes an empty string, the same as in FooterLink.
    href = new NonNullNebulaLazy<>(() -> Optional.ofNullable(getProperty("href"))
        .orElseGet(() -> {
          addError(RuntimeProblem.fromTemplate(ProblemId.Config.CNF018, this));
          return "";
        })
    );
  }

  public @NotNull SocialType getType() {
    return type.getValue();
  }

  /**
   * Trimming happens on every call, so leading and trailing spaces in the attribute never reach
   * callers.
   */
  public @NotNull String getHref() {
    return href.getValue().trim();
  }

  public @NotNull String getSocialText() {
    return ModelTextContentKt.interpolateRecursivelyNoCaps(this).trim();
  }

  @Override
  public void accept(ModelVisitor visitor) {
    if (visitor instanceof BuildProfiles.BuildProfilesVisitor visitorImpl) {
      visitorImpl.visitSocial(this);
    } else visitor.visitTagElement(this);
  }
}
