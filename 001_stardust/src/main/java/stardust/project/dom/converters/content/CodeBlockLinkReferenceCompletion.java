/*
 * Offers completion inside block-style code tags for links written after a vertical bar. It
 * searches the editor text left of the caret for the nearest '|' and '#': if no '#' follows the
 * bar it proposes article file names from the article-titles index, otherwise it proposes the real
 * element ids of the article named between the bar and the '#'. Every item is passed with an
 * always-true prefix matcher, so the typed prefix does not narrow the list.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.writerside.indexes.ArticleTitlesIndexer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;
import stardust.project.model.ModelTagElement;

public class CodeBlockLinkReferenceCompletion extends CompletionContributor {

  /**
   * Captures what lies between a '|' and the next '#', e.g. "see |intro.topic#setup" gives
   * "intro.topic".
   */
  private static final Pattern LINK_ARTICLE_ID = Pattern.compile("\\|([^#]*)#");

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters,
                                     @NotNull CompletionResultSet resultSet) {
    // The tag around the caret in the original file, or null when the caret is not inside a tag.
    XmlTag pointOfOrigin =
        PsiTreeUtil.getParentOfType(parameters.getOriginalPosition(), XmlTag.class);

    // Only code tags with style "block" take part; inline code and all other tags get no variants
    // here.
    if (pointOfOrigin != null
        && pointOfOrigin.getName().equals("code")
        && "block".equals(pointOfOrigin.getAttributeValue("style"))) {

      HelpModule module =
          HelpSolution.getInstance(parameters.getOriginalFile().getProject())
              .getModuleForFile(parameters.getOriginalFile());

      if (module != null) {
        Editor editor = parameters.getEditor();
        // Searches left of the caret with no distance limit; -1 means no bar was found, and then
        // nothing is offered.
        int verticalBarIndex = XmlContentReferenceCompletion.findCharLeft(editor, "|", parameters.getOffset(), Integer.MAX_VALUE);
        if (verticalBarIndex != -1) {
          // hashIndex < verticalBarIndex holds both when no '#' is found and when the nearest '#'
          // lies before the bar, e.g. "x#y |ab" with the caret after "ab".
          int hashIndex = XmlContentReferenceCompletion.findCharLeft(editor, "#", parameters.getOffset(), Integer.MAX_VALUE);
          // no '#' after the '|' yet: complete article file names
          if (hashIndex < verticalBarIndex) {
            // Each value indexed under the key "title" becomes an item showing the file name, with
            // the quoted default title as grey type text.
            FileBasedIndex.getInstance()
                .processValues(ArticleTitlesIndexer.NAME,
                    "title",
                    null,
                    (VirtualFile file, ArticleTitlesIndexer.ArticleTitle value) -> {
                      if (file != null) {
                        LookupElement lookupElement =
                            LookupElementBuilder.create(file.getName())
                                .withTypeText("\""+value.defTitle.title+"\"", true)
                                .withIcon(AllIcons.FileTypes.Xml);

                        // ALWAYS_TRUE bypasses the result set's own prefix matching, so every
                        // indexed article is listed whatever has been typed.
                        resultSet.passResult(CompletionResult.wrap(lookupElement,
                            PrefixMatcher.ALWAYS_TRUE,
                            CompletionSorter.defaultSorter(parameters,
                                PrefixMatcher.ALWAYS_TRUE)));
                      }

                      // Returning true keeps the index walk going over all files.
                      return true;
                    },
                    GlobalSearchScope.allScope(module.getIdeaProject()));
          }
          else {
            // complete element ids of the linked article
            String text = parameters.getOriginalPosition().getText();
            // Only the text of the leaf at the caret is matched, so the bar and the '#' must lie
            // in that same token for an article id to be found.
            Matcher matcher = LINK_ARTICLE_ID.matcher(text);
            if (matcher.find()) {
              String targetArticleId = matcher.group(1);
              // Articles are looked up as module name, slash, file name, e.g. module "docs" and
              // "intro.topic" give "docs/intro.topic"; an unknown id gives no variants.
              Article targetArticle =
                  Article.getInstance(module.getSolution(), module.getName() + "/" + targetArticleId);

              if (targetArticle != null) {
                targetArticle
                    .getRoot()
                    .getDescendantElements()
                    .values()
                    .stream()
                    .filter(ModelTagElement::isWithRealId)
                    .forEach(element -> {
                      // The filter above keeps only elements with a real id; each becomes an item
                      // showing that id with a tag icon.
                      LookupElement lookupElement = LookupElementBuilder.create(element.getId())
                          .withIcon(AllIcons.Nodes.Tag);

                      resultSet.passResult(CompletionResult.wrap(lookupElement,
                          PrefixMatcher.ALWAYS_TRUE,
                          CompletionSorter.defaultSorter(parameters, PrefixMatcher.ALWAYS_TRUE)));
                    });
              }
            }
          }
        }
      }
    }
  }

}
