/*
 * XML DOM element for a toolbar: a br flag attribute plus child link, image and icon tags, with
 * add methods for links and icons.
 */
package stardust.project.dom.content;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * Represents a toolbar.
 * 
 */
public abstract class Toolbar extends ContentElement
{
   @NotNull
   public abstract VariableAwareAttributeValue< Boolean > getBr();

   @NotNull
   public abstract List< A > getAs();

   public abstract A addA();

   @NotNull
   public abstract List< Img > getImgs();

   @NotNull
   public abstract List< Icon > getIcons();

   public abstract Icon addIcons();
}
