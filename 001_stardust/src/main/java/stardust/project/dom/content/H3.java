/*
 * Level-three heading tag; anchor and capitalization come from HeadingElement.
 */
package stardust.project.dom.content;

public abstract  class H3 extends HeadingElement    {    }
