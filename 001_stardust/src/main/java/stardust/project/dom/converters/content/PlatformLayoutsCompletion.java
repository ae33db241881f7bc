/*
 * Adds completion for keymap layout names inside use-keymaps tags, limited to layouts available
 * for the product filter given in the tag's instance attribute. The current product's keymap and
 * alias context are loaded in one withNebula call and packed into a Pair so both come back
 * together. A missing product or product id gives a pair of nulls and no completion. Each accepted
 * layout is offered by name, and choosing one inserts a comma after it so another name can follow.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.completion.AutoCompletionContext;
import com.intellij.codeInsight.completion.AutoCompletionDecision;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.editor.EditorModificationUtilEx;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.keymaps.IKeymapModel;
import com.intellij.writerside.nebula.keymaps.ILayout;
import com.intellij.writerside.nebula.services.HelpSolutionProviderKt;

import kotlin.Pair;

import nebula.util.TokenFilter;
import nebula.util.TokenFilterAliasContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.ui.icons.StardustIcons;

/**
 * @noinspection NullableProblems
 */
public class PlatformLayoutsCompletion extends CompletionContributor {
  @Override
  public @Nullable AutoCompletionDecision handleAutoCompletionPossibility(final @NotNull AutoCompletionContext context) {
    // Only defers to the base class; no auto-completion decision is made here.
    return super.handleAutoCompletionPossibility(context);
  }

  @Override
  public void fillCompletionVariants(final @NotNull CompletionParameters parameters, final @NotNull CompletionResultSet resultSet) {
    // The original position is used, so the enclosing tag is taken from the real file rather than
    // the completion copy.
    XmlTag pointOfOrigin = PsiTreeUtil.getParentOfType(parameters.getOriginalPosition(), XmlTag.class);
    if (pointOfOrigin == null || !pointOfOrigin.getName().equals("use-keymaps")) return;

    Project project = parameters.getOriginalFile().getProject();
    final Pair<@Nullable IKeymapModel, @Nullable TokenFilterAliasContext>
    productContext = HelpSolutionProviderKt.withNebula(project, (wrapper) -> {
      HelpSolution instance = HelpSolution.getInstance(project);
      HelpSolution solution = instance.getSolution();
      ProductProfile product = solution.getCurrentProduct();
      if (product == null) return new Pair<>(null, null);

      if (product.getId().getStringValue() != null) {
        IKeymapModel keymap = wrapper.getSolution().getCacheStorage().getKeymap().getOrLoadItem(product.getId().getStringValue(),
            wrapper.getCurrentModule());
        TokenFilterAliasContext aliasContext = product.getAliasContext();
        return new Pair<>(keymap, aliasContext);
      }
      return new Pair<>(null, null);
    });

    IKeymapModel keymapModel = productContext.getFirst();
    // Both halves of the pair may be null; only the keymap stops completion, and the alias context
    // is passed on even when null.
    if (keymapModel == null) return;
    TokenFilterAliasContext aliasContext = productContext.getSecond();

    for (ILayout layout : keymapModel.getLayouts().values()) {
      if (layout == null) continue;

      // The instance attribute is parsed with the product's alias context on each pass, and the
      // layout is kept only if its available products intersect that filter.
      boolean instance = layout.getAvailableInProducts().intersects(
          TokenFilter.from(pointOfOrigin.getAttributeValue("instance"), aliasContext)
      );

      if (!instance) continue;

      resultSet.addElement(LookupElementBuilder
          .create(layout.getName())
          .withIcon(StardustIcons.Keymap)
          .withInsertHandler((context, item) -> {
            // The comma goes at the caret, which follows the inserted name, ready for the next
            // layout in the list.
            EditorModificationUtilEx.insertStringAtCaret(context.getEditor(), ",");
          }));
    }
  }
}
