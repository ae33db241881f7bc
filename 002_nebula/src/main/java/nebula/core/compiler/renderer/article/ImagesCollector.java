/*
 * Gathers the media files that rendered elements point to: images, video files and their previews,
 * light and dark icons, and the media of starting page cards. acceptsElement filters elements by
 * tag name, then extractAndStoreData picks the getters by the element's Java type and stores every
 * file it finds. Sources that are null, or whose file cannot be found, are skipped.
 */
package nebula.core.compiler.renderer.article;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import nebula.core.compiler.renderer.AbstractRenderer;
import nebula.core.compiler.renderer.BuildDataCollector;
import nebula.core.content.article.tags.Icon;
import nebula.core.content.article.tags.ImageSource;
import nebula.core.content.article.tags.Img;
import nebula.core.content.article.tags.Video;
import nebula.core.content.article.tags.startingPage.section.SectionStartingPage;
import nebula.core.model.ModelBaseElement;
import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImagesCollector extends BuildDataCollector<VirtualFile> {

  /**
   * Key is named after this class, so the gathered files can be looked up by this key.
   */
  public static final Key<VirtualFile> COLLECTOR_KEY = Key.create(ImagesCollector.class.getName());
  /**
   * Tag names this collector accepts; an element needs both a listed name and a type handled in
   * extractAndStoreData before anything is stored.
   */
  private final static Set<String> ALLOWED_NAMES = Set.of("img", "video", "icon", "section-starting-page");

  public ImagesCollector(@NotNull AbstractRenderer renderer) {
    super(renderer);
  }

  @Override
  protected void extractAndStoreData(@NotNull ModelBaseElement element) {
    if (element instanceof Img) {
      ((Img)element).getImagesStream().forEach(this::store);
    } else if (element instanceof Video) {
      Video v = (Video)element;
      // A video can carry a file, a preview, and dark versions of both; each one may be missing
      // and is then skipped.
      storeImageSource(v.getVideoFileSource());
      storeImageSource(v.getPreviewImageSource());
      storeImageSource(v.getPrimaryVideoSourceDark());
      storeImageSource(v.getDarkPreviewImageSource());
    } else if (element instanceof Icon) {
      Icon icon = (Icon)element;
      storeImageSource(icon.getIconSource());
      storeImageSource(icon.getDarkIconSource());
    } else if (element instanceof SectionStartingPage) {
      SectionStartingPage sectionPage = (SectionStartingPage)element;
      // Every card can list several media sources, and each one goes through the same null
      // filtering.
      sectionPage.getCards()
        .forEach(card ->
          card.getMediaSources().forEach(this::storeImageSource));
    }
  }

  private void storeImageSource(@Nullable ImageSource imageSource) {
    // A null source and a source whose file cannot be found are treated alike and nothing is
    // stored.
    VirtualFile image = imageSource == null ? null : imageSource.getNullableFile();
    if (image != null) {
      store(image);
    }
  }

  @Override
  public @NotNull Key<VirtualFile> getCollectorKey() {
    return COLLECTOR_KEY;
  }

  @Override
  protected @NotNull Collection<VirtualFile> dataStorageFactory() {
    // An ArrayList keeps the order in which files are added and does not drop duplicates.
    return new ArrayList<>();
  }

  @Override
  protected boolean acceptsElement(@NotNull ModelBaseElement element) {
    return element instanceof ModelTagElement && ALLOWED_NAMES.contains(element.getElementName());
  }
}
