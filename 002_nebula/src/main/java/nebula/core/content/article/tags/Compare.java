/*
 * Models a before/after comparison of exactly two code blocks. The validator requires every child
 * to be a CodeBlock and the child count to be two. The first and second CodeBlock children are
 * cached as the before and after code. Titles come from attributes or fall back to localized
 * defaults. The layout style is resolved lazily from attributes. initializeCustomFieldsAndValidate
 * must run before getStyle is called, because it creates the lazy style.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kotlin.collections.CollectionsKt;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.IndividualRule;
import nebula.core.model.validator.IndividualRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Compare extends ModelTagElement {
  @NonNls
  public static final String COMPARE = "compare";
  @NonNls
  public static final String FIRST_TITLE_ATTRIBUTE = "first-title";
  @NonNls
  public static final String SECOND_TITLE_ATTRIBUTE = "second-title";

  /**
   * Localized titles used when first-title or second-title is absent.
   */
  private static final String BEFORE = NebulaBundle.message("tags.compare.before");
  private static final String AFTER = NebulaBundle.message("tags.compare.after");

  /**
   * Both rules report CDE001. The individual rule rejects any child that is not a CodeBlock, and
   * the context rule rejects a child count other than two.
   */
  public static final TagValidator<Compare> COMPARE_TAG_VALIDATOR = new TagValidator<>(
    IndividualRuleset.create(
      new IndividualRule(
        ProblemId.CodeBlock.CDE001,
        it -> it instanceof CodeBlock
      )
    ),
    null,
    ContextRuleset.create(
      new ContextRule<>(
        ProblemId.CodeBlock.CDE001,
        compare -> compare.getChildElementsAsList().size() == 2
      )
    )
  );

  /**
   * Filled on first access by updateCodeBlocks and then reused.
   */
  private CodeBlock beforeCode, afterCode;

  public static final CompareStyle DEFAULT_COMPARE_STYLE = CompareStyle.LEFT_RIGHT;
  /**
   * Null until initializeCustomFieldsAndValidate runs.
   */
  private NonNullNebulaLazy<@NotNull CompareStyle> style;


  public Compare(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();

    // Reads type first and falls back to style only when type is absent. An empty type is not
    // null, so style is skipped and the default is returned.
    style = new NonNullNebulaLazy<>(() -> {
      String typeAttribute = getProperty("type");
      if(typeAttribute == null) {
        typeAttribute = getProperty("style");
      }
      String finalType = typeAttribute;
      if(StringUtil.isEmptyOrSpaces(typeAttribute)) return DEFAULT_COMPARE_STYLE;

      // Matching is exact against the enum values. For example, "top-bottom" gives TOP_BOTTOM,
      // while "Top-Bottom" adds a CDE015 error and yields LEFT_RIGHT. The lazy computes this once,
      // so the error is added once.
      return Arrays.stream(CompareStyle.values())
        .filter(it -> it.value.equals(finalType))
        .findFirst()
        .orElseGet(() -> {
          addError(RuntimeProblem.fromTemplate(ProblemId.CodeBlock.CDE015, this, finalType));
          return DEFAULT_COMPARE_STYLE;
        });
    });
  }


  private void updateCodeBlocks() {
    // Queries again only while either field is null. With fewer than two code blocks, every call
    // repeats the query and the missing side stays null.
    if(beforeCode == null || afterCode == null) {
      List<CodeBlock> codeBlocks = getChildren(CodeBlock.class);
      beforeCode = CollectionsKt.getOrNull(codeBlocks, 0);
      afterCode = CollectionsKt.getOrNull(codeBlocks, 1);
    }
  }

  public CodeBlock getBeforeCode() {
    updateCodeBlocks();
    return beforeCode;
  }

  public CodeBlock getAfterCode() {
    updateCodeBlocks();
    return afterCode;
  }

  public @NotNull String getBeforeTitle() {
    // An empty first-title attribute is kept as an empty title, because only null falls back.
    return Optional.ofNullable(getProperty(FIRST_TITLE_ATTRIBUTE)).orElse(BEFORE);
  }

  public @NotNull String getAfterTitle() {
    return Optional.ofNullable(getProperty(SECOND_TITLE_ATTRIBUTE)).orElse(AFTER);
  }

  public @NotNull CompareStyle getStyle() {
    return style.getValue();
  }

  @Override
  @Nullable
  protected TagValidator<Compare> getValidator() {
    return COMPARE_TAG_VALIDATOR;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitCompare(this);
  }

  @SuppressWarnings("SpellCheckingInspection")
  @NonNls
  public enum CompareStyle {
    TOP_BOTTOM("top-bottom"),
    LEFT_RIGHT("left-right");

    private final String value;

    CompareStyle(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }
}
