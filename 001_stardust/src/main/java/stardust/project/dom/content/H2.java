/*
 * Level-two heading tag; anchor and capitalization come from HeadingElement.
 */
package stardust.project.dom.content;

public abstract  class H2 extends HeadingElement    {    }
