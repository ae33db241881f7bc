/*
 * Declares a DOM item whose only own accessor returns a value string.
 */
package stardust.project.dom.config.items;

import stardust.project.dom.config.items.base.DomItem;

public abstract class UseKeymaps extends DomItem
{

   public abstract String getValue();

}
