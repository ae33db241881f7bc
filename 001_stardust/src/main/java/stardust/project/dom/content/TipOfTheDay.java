/*
 * Describes the XML element for one tip of the day as an abstract IntelliJ XML DOM type. Each
 * abstract getter reads a list of child tags or an attribute, and each add method creates a new
 * child tag of that kind. The DOM derives tag names from the getters unless an annotation such as
 * @SubTagList gives the name. Topic reaches these elements through its tip-of-the-day sub-tag
 * list, so that name and the constant below must stay equal.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Convert;
import com.intellij.util.xml.SubTagList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.converters.BooleanValueConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class TipOfTheDay extends ContentElement
    implements SimpleInlineableElementContainer
{
   public static final String TIP_OF_THE_DAY = "tip-of-the-day";

   @NotNull
   public abstract List< Td > getTds();

   public abstract Td addTd();

   @NotNull
   public abstract List< Img > getImgs();

   @NotNull
   public abstract List< Icon > getIcons();

   public abstract Icon addIcons();

   @NotNull
   public abstract List< P > getPs();

   public abstract P addP();

   /**
    * Pinned to the tabs tag explicitly, so the name does not depend on how the getter name is
    * converted.
    */
   @NotNull
   @SubTagList("tabs")
   public abstract List< Tabs > getTabs();

   @NotNull
   public abstract Tabs addTabs();

   @NotNull
   public abstract List< A > getAs();

   public abstract A addA();

   /**
    * Written fully qualified because the content element named List clashes with the imported
    * java.util.List; the outer List is the Java collection and the inner one is the list element.
    */
   @NotNull
   public abstract List< stardust.project.dom.content.List > getLists();

   public abstract stardust.project.dom.content.List addList();

   @NotNull
   public abstract List< Shortcut > getShortcuts();

   public abstract Shortcut addShortcut();

   @NotNull
   public abstract List< Br > getBrs();

   public abstract Br addBr();

   @NotNull
   public abstract List< Hr > getHrs();

   public abstract Hr addHr();

   @NotNull
   public abstract List< Value > getValues();

   public abstract Value addValue();

   /**
    * Reads code-block child tags. The getter name alone would not give that tag name, so this
    * annotation is what ties Code elements to code-block.
    */
   @NotNull
   @SubTagList("code-block")
   public abstract List< Code > getCodes();

   public abstract Code addCode();

   @NotNull
   public abstract List< Anchor > getAnchors();

   public abstract Anchor addAnchor();

   @NotNull
   public abstract List< Font > getFonts();

   public abstract Font addFont();

   @NotNull
   public abstract List< If > getIfs();

   public abstract If addIf();

   @NotNull
   public abstract List< Include > getIncludes();

   public abstract Include addInclude();

   @NotNull
   public abstract List< Field > getFields();

   public abstract Field addField();

   @NotNull
   public abstract List< Annotation > getAnnotations();

   public abstract Annotation addAnnotation();

   @NotNull
   public abstract List< Comment > getComments();

   public abstract Comment addComment();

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
   public abstract List< Note > getNotes();

   public abstract Note addNote();

   @NotNull
   public abstract List< Tip > getTips();

   public abstract Tip addTip();

   @NotNull
   public abstract List< Warning > getWarnings();

   public abstract Warning addWarning();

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
   public abstract List< Deflist > getDeflists();

   public abstract Deflist addDeflist();

   @NotNull
   public abstract List< Toc > getTocs();

   public abstract Toc addToc();

   @NotNull
   public abstract List< Whatsnew > getWhatsnews();

   public abstract Whatsnew addWhatsnew();

   @NotNull
   public abstract List< Category > getCategories();

   public abstract Category addCategory();

   @NotNull
   public abstract List< Li > getLis();

   public abstract Li addLi();

   @NotNull
   public abstract List< Tr > getTrs();

   public abstract Tr addTr();

   @NotNull
   public abstract List< Step > getSteps();

   public abstract Step addStep();

   @NotNull
   public abstract List< Def > getDefs();

   public abstract Def addDef();

   @NotNull
   public abstract List< Access > getAccesses();

   public abstract Access addAccess();

   @NotNull
   public abstract List< Seealso > getSeealsos();

   public abstract Seealso addSeealso();

   /**
    * Read as a Boolean through BooleanValueConverter rather than the default conversion, wrapped
    * like the other attributes in a VariableAwareAttributeValue.
    */
   @NotNull
   @Convert(BooleanValueConverter.class)
   public abstract VariableAwareAttributeValue< Boolean > getShowInContent();
}
