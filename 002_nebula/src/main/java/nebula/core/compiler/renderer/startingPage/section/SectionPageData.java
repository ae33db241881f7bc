/*
 * Defines the stored result for a section starting page and the plain objects that Gson turns into
 * its JSON. SectionPage is the root: it copies the title and description, turns the page's loose
 * links into tips and converts the main, highlighted and custom groups into Group objects. It also
 * adds previous and next navigation links taken from the table of contents. Links and cards become
 * Link or CardData through anchorTagToGroupData, while links-type custom groups become
 * LinkCollection entries instead. The forPreview flag from the generation input is passed down to
 * card media path resolution.
 */
package nebula.core.compiler.renderer.startingPage.section;

import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import nebula.core.compiler.GenerationInput;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.compiler.renderer.RenderedElementBasedData;
import nebula.core.compiler.renderer.templates.htmldsl.NavigationLink;
import nebula.core.compiler.renderer.templates.htmldsl.NavigationLinkKt;
import nebula.core.config.product.ProductProfile;
import nebula.core.config.product.TocElement;
import nebula.core.content.article.Article;
import nebula.core.content.article.tags.A;
import nebula.core.content.article.tags.AnchorTag;
import nebula.core.content.article.tags.Card;
import nebula.core.content.article.tags.ImageSource;
import nebula.core.content.article.tags.startingPage.CustomGroup;
import nebula.core.content.article.tags.startingPage.section.SectionStartingPage;
import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SectionPageData extends RenderedElementBasedData {

    public SectionPageData(
            @NotNull String id,
            @NotNull String content,
            @NotNull ModelTagElement sourceElement,
            @NotNull List<RuntimeProblem> allProblems
    ) {
        super(id, content, sourceElement, allProblems);
    }

    /**
     * Dispatches on the tag's runtime type: an A becomes a Link and a Card becomes a CardData with
     * its media path. Any other AnchorTag yields null, which then appears as a null entry in the
     * mapped lists.
     */
    public static Group.GroupData anchorTagToGroupData(@NotNull AnchorTag originalTag, Boolean forPreview) {
        if (originalTag instanceof A link) {
            return new Link(link);
        } else if (originalTag instanceof Card card) {
            return new CardData(card, forPreview);
        }

        return null;
    }

    /**
     * Field names are the JSON keys Gson writes, so renaming a public field changes the output
     * format.
     */
    public static class SectionPage {
        public String title;
        public String subtitle;
        public List<Group.GroupData> tips;
        public Group main;
        public Group highlighted;
        public List<Group> groups;
        public Map<String, String> prevNextLinks;

        public SectionPage(@NotNull GenerationInput generationInput, @NotNull SectionStartingPage startingPage) {
            final Boolean forPreview = generationInput.isForPreview();
            this.title = startingPage.getTitle();
            this.subtitle = startingPage.getDescription();
            this.tips = ContainerUtil.map(
                    startingPage.getAllLinks(),
                    (originalTag) -> anchorTagToGroupData((AnchorTag) originalTag, forPreview)
            );

            final nebula.core.content.article.tags.startingPage.Group mainGroup = startingPage.getMainGroup();
            // Missing main or highlighted groups stay null, and Gson's default settings leave null
            // fields out of the JSON.
            this.main = mainGroup != null ? new Group(mainGroup, forPreview) : null;

            final nebula.core.content.article.tags.startingPage.Group highlightedGroup = startingPage.getHighlightedGroup();
            this.highlighted = highlightedGroup != null ? new Group(highlightedGroup, forPreview) : null;

            final List<nebula.core.content.article.tags.startingPage.Group> customGroups = startingPage.getCustomGroups();
            // With no custom groups the field is null rather than an empty list.
            this.groups = customGroups != null ? ContainerUtil.map(
                    customGroups,
                    group -> new Group(group, forPreview)
            ) : null;

            this.prevNextLinks = buildPrevNextLinksMap(generationInput, startingPage);
        }

        /**
         * Returns an empty map when the article has no table-of-contents element. Otherwise it
         * adds prevPageUrl and prevPageTitle only if a previous link exists, and nextPageUrl and
         * nextPageTitle only if a next one does. For example, when only a next link is found, the
         * map holds exactly the two next keys.
         */
        private static Map<String, String> buildPrevNextLinksMap(
                @NotNull GenerationInput generationInput,
                @NotNull SectionStartingPage startingPage) {

            final TocElement toc = generationInput.findAssociatedTocElement((Article) startingPage.getOwner());
            if (toc == null) {
                return Collections.emptyMap();
            }

            Map<String, String> result = new HashMap<>();
            final NavigationLink prevLink = NavigationLinkKt.prevNavigationLink(generationInput, toc);
            if (prevLink != null) {
                result.put("prevPageUrl", prevLink.getHref());
                result.put("prevPageTitle", prevLink.getTitle());
            }
            final NavigationLink nextLink = NavigationLinkKt.nextNavigationLink(generationInput, toc);
            if (nextLink != null) {
                result.put("nextPageUrl", nextLink.getHref());
                result.put("nextPageTitle", nextLink.getTitle());
            }
            return result;
        }

    }

    /**
     * Serialized form of one group of links, cards or link collections.
     */
    public static class Group {
        public String title;
        public String type;
        public String display;
        public List<GroupData> data;

        public Group(@NotNull nebula.core.content.article.tags.startingPage.Group group, Boolean forPreview) {
            if (group instanceof CustomGroup customGroup) {
                this.title = customGroup.getTitle();
                this.type = customGroup.getGroupType();
                this.display = customGroup.getDisplayType();
                // A links group keeps its nested link collections, each turned into a
                // LinkCollection. Every other custom group type flattens its links and cards
                // through anchorTagToGroupData.
                if (this.type.equals("links")) {
                    this.data = customGroup.getLinkCollections().stream()
                            .map(LinkCollection::new)
                            .collect(Collectors.toUnmodifiableList());
                } else {
                    this.data = ContainerUtil.map(
                            customGroup.getAllLinks(),
                            (originalTag) -> anchorTagToGroupData(originalTag, forPreview)
                    );
                }
            } else {
                // A group that is not a CustomGroup gets an empty title when none is set, and its
                // type and display stay null.
                this.title = Optional.ofNullable(group.getTitle()).orElse("");
                this.data = ContainerUtil.map(
                        group.getAllLinks(),
                        (originalTag) -> anchorTagToGroupData(originalTag, forPreview)
                );
            }
        }

        public interface GroupData {
        }
    }

    /**
     * A titled sub-list of a links group. Each nested tag becomes a Link, which takes no preview
     * flag because it carries no media path.
     */
    public static class LinkCollection implements Group.GroupData {
        public String title;
        public List<Link> data;

        public LinkCollection(nebula.core.content.article.tags.startingPage.LinkCollection linkCollection) {
            this.title = linkCollection.getTitle();
            this.data = ContainerUtil.map(linkCollection.getLinks(), (tag) -> new Link(tag));
        }
    }

    public static class CardData implements Group.GroupData {
        public String title;
        public String description;
        public String url;
        public String type;
        public String icon;
        public String image;
        public String iconAltText;
        public String imageAltText;

        /**
         * Uses only the card's first media source and returns null when there is none. It needs
         * the card's product to be found in the solution, since requireNonNull throws otherwise.
         */
        private static @Nullable String resolvePath(@NotNull Card originalTag, @NotNull Boolean forPreview) {
            final Optional<ImageSource> optionalSource = originalTag.getMediaSources().stream().findFirst();
            if (optionalSource.isEmpty()) {
                return null;
            }

            final ImageSource imageSource = optionalSource.get();
            final ProductProfile product = originalTag.getSolution()
                    .getProductById(originalTag.getProductKey());
            return imageSource.toHtmlMediaSourcePath(Objects.requireNonNull(product), forPreview);
        }

        public CardData(@NotNull Card originalTag, @NotNull Boolean forPreview) {
            this.title = originalTag.getSimpleTitle();
            this.description = originalTag.getDescription();
            this.url = originalTag.getUsableHref();

            // The card type decides which fields are filled. ICON fills icon and iconAltText with
            // type _custom-icon, IMAGE fills image and imageAltText with type _custom-image, and
            // BADGE uses the badge value as the type. Any other type leaves type null.
            final Card.Type type = originalTag.getType();
            String path = resolvePath(originalTag, forPreview);
            if (type == Card.Type.ICON) {
                this.type = "_custom-icon";
                this.icon = path;
                this.iconAltText = originalTag.getAlt();
            } else if (type == Card.Type.IMAGE) {
                this.type = "_custom-image";
                this.image = path;
                this.imageAltText = originalTag.getAlt();
            } else if (type == Card.Type.BADGE) {
                this.type = originalTag.getBadge();
            }
        }
    }

    /**
     * A plain link entry built from an A tag: url is the tag's usable href, and type is copied
     * from the tag unchanged.
     */
    public static class Link implements Group.GroupData {
        public String title;
        public String description;
        public String url;
        public String type;

        public Link(A originalTag) {

            this.title = originalTag.getSimpleTitle();
            this.description = originalTag.getDescription();
            this.url = originalTag.getUsableHref();
            this.type = originalTag.getType();
        }
    }

}
