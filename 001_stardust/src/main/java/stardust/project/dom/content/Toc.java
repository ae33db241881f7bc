/*
 * XML DOM element for a table of contents whose starting article comes from the start-from
 * attribute, with further attributes for previews, expand behaviour and which structure to show.
 */
package stardust.project.dom.content;

import com.intellij.psi.PsiElement;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import stardust.project.content.article.model.Article;
import stardust.project.dom.converters.content.HrefToArticleConverter;
import stardust.project.dom.converters.content.TagNameListConverterWrapper;
import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * Represents a table of contents.
 * 
 */
public abstract class Toc extends HrefableElement
{
   public static final String TOC = "toc";
   
   /**
    * Attribute name that the overridden getHref below reads; keep the two in step.
    */
   public static final String START_FROM = "start-from";

   /**
    * Overrides the inherited href accessor so that, for this tag, the target is read from
    * start-from and resolved to an Article by HrefToArticleConverter.
    */
   @Override
   @Attribute("start-from")
   @NotNull
   @Convert(HrefToArticleConverter.class)
   public abstract VariableAwareAttributeValue< Article > getHref();

   @NotNull
   public abstract VariableAwareAttributeValue< Boolean > getPreviews();

   @NotNull
   public abstract VariableAwareAttributeValue< ExpandableElement > getExpand();

   @NotNull
   public abstract VariableAwareAttributeValue< String > getExpandTitle();

   @NotNull
   public abstract VariableAwareAttributeValue< String > getExpandLabel();

   @NotNull
   public abstract VariableAwareAttributeValue< String > getCollapseLabel();

   /**
    * Converted by TagNameListConverterWrapper into a list of PSI elements rather than kept as a
    * plain string.
    */
   @NotNull
   @Convert(TagNameListConverterWrapper.class)
   public abstract VariableAwareAttributeValue< List< PsiElement >> getStructure();

   @NotNull
   public abstract VariableAwareAttributeValue< StructureScope > getShowStructureFor();
}
