/*
 * Level-one heading tag; anchor and capitalization come from HeadingElement.
 */
package stardust.project.dom.content;

public abstract  class H1 extends HeadingElement    {    }
