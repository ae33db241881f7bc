/*
 * XML DOM element for a warning block. It has expand attributes plus child tags for paragraphs,
 * lists, tabs, images, icons, line breaks, rules, includes, snippets and if blocks. Each child
 * kind has a getter, and every kind except images also has an add method.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.SubTagList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * Represents a warning.
 * 
 */
public abstract class Warning extends ContentElement
{
   /**
    * The same expand, expand title, expand label and collapse label attributes as on Tr and Toc.
    */
   @NotNull
   public abstract VariableAwareAttributeValue< ExpandableElement > getExpand();

   @NotNull
   public abstract VariableAwareAttributeValue< String > getExpandTitle();

   @NotNull
   public abstract VariableAwareAttributeValue< String > getExpandLabel();

   @NotNull
   public abstract VariableAwareAttributeValue< String > getCollapseLabel();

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

   /**
    * The element type List is written fully qualified to keep it apart from java.util.List.
    */
   @NotNull
   public abstract List< stardust.project.dom.content.List > getLists();

   public abstract stardust.project.dom.content.List addList();

   @NotNull
   public abstract List< Br > getBrs();

   public abstract Br addBr();

   @NotNull
   public abstract List< Hr > getHrs();

   public abstract Hr addHr();

   @NotNull
   public abstract List< Include > getIncludes();

   public abstract Include addInclude();

   @NotNull
   public abstract List< Snippet > getSnippets();

   public abstract Snippet addSnippet();

   @NotNull
   public abstract List< If > getIfs();

   public abstract If addIf();


}
