/*
 * Level-five heading tag; anchor and capitalization come from HeadingElement.
 */
package stardust.project.dom.content;

public abstract  class H5 extends HeadingElement    {    }
