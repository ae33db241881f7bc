/*
 * XML DOM element for a table row, holding td cells, snippet and include children, plus alignment,
 * class and expand attributes.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Attribute;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * Represents a table row.
 * 
 */
public abstract class Tr extends ContentElement
{
   @NotNull
   public abstract VariableAwareAttributeValue< VerticalAlign > getValign();

   /**
    * Mapped to the class attribute under the name getClazz, because getClass is final in Object
    * and cannot be redeclared.
    */
   @Attribute("class")
   @NotNull
   public abstract VariableAwareAttributeValue< String > getClazz();

   /**
    * The expand attribute and its expand title, expand label and collapse label attributes also
    * appear on Toc and Warning.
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
   public abstract List< Td > getTds();

   public abstract Td addTd();

   @NotNull
   public abstract List< Snippet > getSnippets();

   public abstract Snippet addSnippet();

   @NotNull
   public abstract List< Include > getIncludes();

   public abstract Include addInclude();
}
