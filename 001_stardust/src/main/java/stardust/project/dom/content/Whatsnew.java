/*
 * XML DOM element for a whatsnew block that gives the version range it covers through required
 * from and current version attributes, plus an optional alternative title.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Required;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * Represents the whatsnew of a version.
 * 
 */
public abstract class Whatsnew extends ContentElement
{
   @Required
   @NotNull
   public abstract VariableAwareAttributeValue< String > getFromVersion();

   @Required
   @NotNull
   public abstract VariableAwareAttributeValue< String > getCurrentVersion();

   @NotNull
   public abstract VariableAwareAttributeValue< String > getAlternativeTitle();
}
