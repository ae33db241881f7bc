/*
 * Models a tabs tag whose children should be Tab or CodeBlock elements. The shared validator
 * reports any other child under MRK009, getTabs returns only the children of those two types, and
 * accept passes the element to the visitor's visitTabs.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import java.util.List;
import java.util.Set;

import nebula.core.compiler.ProblemId;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.IndividualRule;
import nebula.core.model.validator.IndividualRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Tabs extends ModelTagElement {

  public Tabs(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent,
              @Nullable String product,
              @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  public List<ModelTagElement> getTabs() {
    // A code block placed directly inside tabs counts as a tab of its own, next to Tab elements.
    return this.getChildren(Set.of(Tab.class, CodeBlock.class));
  }

  /**
   * One instance is shared by every Tabs element. The rule accepts a child only when it is a Tab
   * or a CodeBlock.
   */
  private static final TagValidator<Tabs> TABS_TAG_VALIDATOR = new TagValidator<>(
          IndividualRuleset.create(ProblemId.Markup.MRK009,
                  new IndividualRule(NebulaBundle.messagePointer("tags.tabs.validation.element.is.tab.or.code.block"),
                          element -> element instanceof Tab || element instanceof CodeBlock)), null, null
  );

  @Override
  protected @Nullable TagValidator<Tabs> getValidator() {
    return TABS_TAG_VALIDATOR;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitTabs(this);
  }

  @NonNls
  public static final String TABS = "tabs";
}
