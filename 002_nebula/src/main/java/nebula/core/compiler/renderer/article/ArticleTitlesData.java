/*
 * Immutable record of one titled element: its title, its id used as the anchor, its tag name, and
 * the article that owns it, all read once in the constructor.
 */
package nebula.core.compiler.renderer.article;

import nebula.core.content.article.Article;
import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.NotNull;

public class ArticleTitlesData {
  private final @NotNull String title;
  private final @NotNull String anchor;
  private final @NotNull String type;
  /**
   * Marked transient, so the owning article is left out of any serialized form of this record.
   */
  private final transient @NotNull Article article;

  public ArticleTitlesData(@NotNull ModelTagElement element) {
    title = element.getTitle();
    anchor = element.getId();
    type = element.getElementName();
    // The element's owner must be an Article, otherwise the cast throws.
    article = (Article)element.getOwner();
  }

  public @NotNull String getTitle() {
    return title;
  }

  public @NotNull String getAnchor() {
    return anchor;
  }

  public @NotNull String getType() {
    return type;
  }

  public @NotNull Article getArticle() {
    return article;
  }
}
