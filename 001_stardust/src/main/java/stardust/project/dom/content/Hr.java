/*
 * DOM binding for an hr tag that declares no attributes or children.
 */
package stardust.project.dom.content;

public abstract  class Hr extends ContentElement   {   }
