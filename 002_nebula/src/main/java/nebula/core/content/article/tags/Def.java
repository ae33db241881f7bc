/*
 * Models a definition entry whose collapse behaviour is inherited from the enclosing Deflist. The
 * parent Deflist and both collapse flags are computed lazily on first use.
 * initializeCustomFieldsAndValidate creates these lazies, so the getters fail before it has run.
 * The validator only checks the title.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.Optional;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.TagValidator;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Def extends ModelTagElement implements Collapsible {
  @NonNls
  public static final String DEF = "def";
  @NonNls
  public static final String INHERITED = "inherited";

  /**
   * Applies only the shared title rule from Title to the whole tag.
   */
  public static final TagValidator<Def> DEF_TAG_VALIDATOR = new TagValidator<>(
    null,
    null,
    ContextRuleset.create(
      Title.validTitleRule()
    )
  );

  /**
   * These three lazies are null until initializeCustomFieldsAndValidate assigns them.
   */
  private NullableNebulaLazy<@Nullable Deflist> parentDeflist;
  private NonNullNebulaLazy<@NotNull Boolean> isCollapsible;
  private NonNullNebulaLazy<@NotNull Boolean> isCollapsedByDefault;


  public Def(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();
    // the last Deflist among the ancestors
    parentDeflist = new NullableNebulaLazy<>(() -> getAncestors().stream()
      .filter(it -> it instanceof Deflist)
      .reduce((a, b) -> b)
      .map(Deflist.class::cast)
      .orElse(null)
    );

    // Collapsibility comes only from the parent Deflist, and is false without one. The entry's own
    // collapsible attribute is not read.
    isCollapsible = new NonNullNebulaLazy<>(() -> Optional.ofNullable(this.getParentDeflist())
      .map(Deflist::isCollapsible)
      .orElse(false));
    // A missing or "inherited" default-state copies the parent Deflist's value, or true without a
    // parent. For example, "expanded" gives false and "collapsed" gives true.
    isCollapsedByDefault = new NonNullNebulaLazy<>(() -> {
      String defaultState = getProperty(Collapsible.DEFAULT_STATE);
      if(defaultState == null || INHERITED.equals(defaultState)) {
        return Optional.ofNullable(this.getParentDeflist())
          .map(Deflist::isCollapsedByDefault)
          .orElse(true);
      }
      // At this point default-state is present, so the interface default returns true only for
      // "collapsed".
      return Collapsible.super.isCollapsedByDefault();
    });
  }

  public @Nullable Deflist getParentDeflist() {
    return parentDeflist.getValue();
  }

  @Override
  public boolean isTextContainer() {
    return true;
  }

  @Override
  public boolean isCollapsible() {
    return isCollapsible.getValue();
  }

  @Override
  public boolean isCollapsedByDefault() {
    return isCollapsedByDefault.getValue();
  }

  @Override
  @Nullable
  protected TagValidator<Def> getValidator() {
    return DEF_TAG_VALIDATOR;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitDef(this);
  }
}
