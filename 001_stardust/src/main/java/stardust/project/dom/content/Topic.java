/*
 * Models the topic element of a help article in the XML DOM and works out which images the current
 * product needs. The abstract getters and add methods read and create child tags and attributes,
 * with @SubTagList and @Tag fixing names such as compare, tldr, code-block and tip-of-the-day.
 * getBoundItem links the element to the Article built from its XML file. getCurrentProductImages
 * walks the Img descendants and keeps those whose product filters all overlap the solution's
 * current product. For each kept image it lists the source and, where the image uses them, the
 * animated and zoomed variants.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.SubTagList;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nebula.util.TokenFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.content.article.model.Article;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.util.ImageNameUtils;

/**
 * Represents a help topic, bound to an {@link Article}.
 * 
 */
public abstract class Topic extends ContentElement
      implements BoundContentElement< Article >
{
   @Override
   @Nullable
   public Article getBoundItem()
   {
      // The Article is looked up from the file that contains this element's XML tag, not from the
      // tag itself, and the result may be null.
      return Article.getInstance(getXmlTag().getContainingFile());
   }

   @SubTagList("compare")
   @NotNull
   public abstract List< Compare > getCompares();

   public abstract Compare addCompare();

   @Tag("web-file-name")
   @Nullable
   public abstract WebFileName getWebFileName();

   @NotNull
   public abstract VariableAwareAttributeValue< String > getTitle();

   /**
    * Microformat elements are stored under tldr tags, so the tag name differs from the type name.
    */
   @SubTagList("tldr")
   @NotNull
   public abstract List< Microformat > getMicroformats();

   public abstract Microformat addMicroformat();

   @NotNull
   public abstract List< Title > getTitles();

   public abstract Title addTitle();

   /**
    * Inserts a new title tag at the given position among the title sub-tags instead of appending
    * it.
    */
   public abstract Title addTitle(int index);

   @NotNull
   public abstract List< AvailableOnlyFor > getAvailableOnlyFors();

   public abstract AvailableOnlyFor addAvailableOnlyFor();

   @NotNull
   public abstract List< WebDescription > getWebDescriptions();

   public abstract WebDescription addWebDescription();

   @NotNull
   public abstract List< IndexKeyword > getIndexKeywords();

   public abstract IndexKeyword addIndexKeyword();

   @NotNull
   public abstract List< Seealso > getSeealsos();

   public abstract Seealso addSeealso();

   @NotNull
   public abstract List< Img > getImgs();

   @NotNull
   public abstract List< Icon > getIcons();

   public abstract Icon addIcons();

   @NotNull
   public abstract List< P > getPs();

   public abstract P addP();

   @NotNull
   @SubTagList("tabs")
   public abstract List< Tabs > getTabs();

   @NotNull
   public abstract Tabs addTabs();

   @NotNull
   public abstract List< Video > getVideos();

   public abstract Video addVideo();

   @NotNull
   public abstract List< stardust.project.dom.content.List > getLists();

   public abstract stardust.project.dom.content.List addList();

   @NotNull
   public abstract List< A > getAs();

   public abstract A addA();

   @NotNull
   public abstract List< Br > getBrs();

   public abstract Br addBr();

   @NotNull
   public abstract List< Hr > getHrs();

   public abstract Hr addHr();

   @NotNull
   @SubTagList("code-block")
   public abstract List< Code > getCodes();

   public abstract Code addCode();

   @NotNull
   public abstract List< Anchor > getAnchors();

   public abstract Anchor addAnchor();

   /**
    * Index variant that places the new anchor among the existing anchor sub-tags rather than at
    * the end.
    */
   public abstract Anchor addAnchor(int index);

   @NotNull
   public abstract List< Snippet > getSnippets();

   public abstract Snippet addSnippet();

   @NotNull
   public abstract List< Chapter > getChapters();

   public abstract Chapter addChapter();

   @NotNull
   public abstract List< Table > getTables();

   public abstract Table addTable();

   @NotNull
   public abstract List< Procedure > getProcedures();

   public abstract Procedure addProcedure();

   @NotNull
   @SubTagList("h1")
   public abstract List< H1 > getH1s();

   public abstract H1 addH1();

   @NotNull
   @SubTagList("h2")
   public abstract List< H2 > getH2s();

   public abstract H2 addH2();

   @NotNull
   @SubTagList("h3")
   public abstract List< H3 > getH3s();

   public abstract H3 addH3();

   @NotNull
   @SubTagList("h4")
   public abstract List< H4 > getH4s();

   public abstract H4 addH4();

   @NotNull
   @SubTagList("h5")
   public abstract List< H5 > getH5s();

   public abstract H5 addH5();

   @NotNull
   public abstract List< Note > getNotes();

   public abstract Note addNote();

   @NotNull
   public abstract List< Tip > getTips();

   public abstract Tip addTip();

   @NotNull
   public abstract List< Warning > getWarnings();

   public abstract Warning addWarning();

   @NotNull
   public abstract List< Deflist > getDeflists();

   public abstract Deflist addDeflist();

   @NotNull
   public abstract List< Toc > getTocs();

   public abstract Toc addToc();

   @NotNull
   public abstract List< Whatsnew > getWhatsnews();

   public abstract Whatsnew addWhatsnew();

   @NotNull
   public abstract List< Include > getIncludes();

   public abstract Include addInclude();

   @NotNull
   public abstract List< Access > getAccesses();

   public abstract Access addAccess();

   @NotNull
   public abstract List< If > getIfs();

   public abstract If addIf();

   @NotNull
   @SubTagList("tip-of-the-day")
   public abstract List< TipOfTheDay > getTipsOfTheDay();

   @NotNull
   public abstract TipOfTheDay addTipsOfTheDay();

   /**
    * @return The current product relevant image reference names.
    */
   @NotNull
   public List< String > getCurrentProductImages()
   {
      // Collects names in encounter order, and it also serves as the record of names already seen
      // by the duplicate filter below.
      List< String > result = new ArrayList< String >();

      // Without a containing help module there is no solution or product to match against, so the
      // method skips the walk and returns an empty list.
      HelpModule helpModule = getContainingModule();

      if (helpModule != null)
      {
         ProductProfile currentProduct = helpModule.getSolution()
               .getCurrentProduct();

         // With no current product, ALL_FILTER is used and every image passes. Otherwise the
         // filter is built from the product id string.
         TokenFilter filter = (currentProduct == null)
               ? TokenFilter.ALL_FILTER
               : TokenFilter.from(currentProduct.getId().getStringValue(), null);

         // The descendant images stream lazily and in order, so each image is checked against what
         // earlier images already added, including derived animated and zoomed names. A later
         // image with the same src is therefore dropped.
         descendants(Img.class, false).stream()
               .filter(image -> !result.contains(image.getSrc().getStringValue()))

               .filter(element ->
               {
                  // An image is kept only if each of its product token filters intersects the
                  // current product filter. An image with an empty filter list passes, because the
                  // loop never returns false.
                  List< TokenFilter > tokenFilters = element.completeProductSet();

                  for (TokenFilter tokenFilter : tokenFilters)
                  {
                     if (!tokenFilter.intersects(filter))
                     {
                        return false;
                     }
                  }

                  return true;
               })

               .forEach(image ->
               {
                  // Example: an image that uses both animation and a thumbnail adds three names in
                  // this order: its src, the animated name and the zoomed name.
                  String imgSrc = image.getSrc().getStringValue();

                  result.add(imgSrc);

                  if (image.usesAnimation())
                  {
                     result.add(ImageNameUtils.makeAnimatedName(imgSrc));
                  }

                  if (image.usesThumbnail())
                  {
                     result.add(ImageNameUtils.makeZoomedName(imgSrc));
                  }

               });
      }

      // Returned as a read-only view, so callers cannot change the collected list.
      return Collections.unmodifiableList(result);
   }
}
