/*
 * Line break content element with no attributes or children of its own.
 */
package stardust.project.dom.content;

public abstract class Br extends ContentElement {
}
