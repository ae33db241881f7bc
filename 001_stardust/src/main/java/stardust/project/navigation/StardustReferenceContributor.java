/*
 * Registers every provider in a fixed list with the IntelliJ reference registrar. Each provider is
 * paired with the element pattern it reports, so attribute values that match the pattern get
 * navigable references from that provider.
 */
package stardust.project.navigation;

import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class StardustReferenceContributor extends PsiReferenceContributor {

  /**
   * Each provider is created once, when the class is initialised, and is shared by every lookup.
   * ServiceImagesReferenceProvider appears twice with different arguments, which gives two
   * separate registrations. A new provider takes effect only once it is added here.
   */
  private static final List<StardustReferenceProviderBase> PROVIDERS = List.of(
            new AAnchorReferenceProvider(),
            new AHrefArticleReferenceProvider(),
            new CodeSrcReferenceProvider(),
            new IncludeIdReferenceProviderBase(),
            new IncludeSrcReferenceProvider(),
            new OriginReferenceProvider(),
            new RedirectRefReferenceProvider(),
            new TocElementTopicReferenceProvider(),
            new StartPageReferenceProvider(),
            new TocStartFromReferenceProvider(),
            new TooltipReferenceProvider(),
            new ProductFilterReferenceProvider(),
            new ShortcutFromKeymapReferenceProvider(),
            new UseFilterReferenceProvider(),
            new ShortcutKeyReferenceProvider(),
            new PropBundleNameReferenceProvider(),
            new PropertyBundleKeyReferenceProvider(),
            new IncludeTargetReferenceProvider(),
            new LinkSummaryRelReferenceProvider(),
            new TopicIdReferenceProvider(),
            new PropertyFromProductReferenceProvider(),
            new TreeSrcReferenceProvider(),
            new ApiDocOpenApiReferenceProvider(),
            new ApiDocMethodEndpointReferenceProvider(),
            new ServiceImagesReferenceProvider("header-logo"),
            new ServiceImagesReferenceProvider("custom-video-cover"),
            new CustomFaviconsReferenceProvider()
    );

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // getPattern is called once per provider, at registration, so a pattern change after this
    // point has no effect.
    PROVIDERS.forEach(it -> registrar.registerReferenceProvider(it.getPattern(), it));
  }
}
