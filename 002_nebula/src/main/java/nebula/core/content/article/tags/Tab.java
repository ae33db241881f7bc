/*
 * Models a tab tag that must sit directly inside Tabs and derives its title lazily, falling back
 * to the title of a lone Code child. The group-key and selected attributes are exposed as direct
 * property reads.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.List;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a `tab` element in the article structure.
 */
public class Tab extends ModelTagElement {
  @NonNls public static final String TAB = "tab";

  /**
   * Assigned in initializeCustomFieldsAndValidate, so getTitle can only be used after that step
   * has run.
   */
  private NullableNebulaLazy<@Nullable String> title;

  public static final TagValidator<Tab> TAB_TAG_VALIDATOR =
    new TagValidator<>(null, null, List.of(
      // `tab` is only allowed inside `tabs`
      ContextRuleset.create(ProblemId.Markup.MRK009, new ContextRule<>(
        NebulaBundle.messagePointer("tags.tab.validation.tab.is.used.inside.tabs"),
        tab -> tab.getContentParent() instanceof Tabs)
      ))
    );

  public Tab(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String productId, @NotNull XmlTag baseElement) {
    super(owner, parent, productId, baseElement);
  }

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();

    title = new NullableNebulaLazy<>(() -> {
      // super.getTitle calls the base implementation, not this override, so the lazy does not
      // recurse into itself.
      var defaultTitle = super.getTitle();
      if (!StringUtil.isEmptyOrSpaces(defaultTitle)) return defaultTitle;
      var childElements = getChildElementsAsList();
      var result = "";
      // The fallback needs exactly one child element, and that child must be Code; with zero, two
      // or more children, or another tag, result stays empty.
      if (childElements.size() == 1) {
        var child = childElements.get(0); // only for `code`
        if (child instanceof Code) result = child.getTitle();
      }
      // When no title is found, MRK040 is recorded and result is returned as is, normally the
      // empty string rather than null.
      if (StringUtil.isEmptyOrSpaces(result)) {
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK040, this)); // Missing title
      }
      return result;
    });
  }

  @Override
  public @Nullable String getTitle() {
    return title.getValue();
  }

  @Override
  protected @Nullable TagValidator<Tab> getValidator() {
    return TAB_TAG_VALIDATOR;
  }

  public @Nullable String getGroupKey() {
    return getProperty("group-key");
  }

  /**
   * Exact, case-sensitive comparison: True or TRUE does not select the tab, unlike the
   * parseBoolean check in Summary.
   */
  public boolean isSelected() {
    return "true".equals(getProperty("selected"));
  }

  @Override
  public boolean isTextContainer() {
    return true;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitTab(this);
  }
}
