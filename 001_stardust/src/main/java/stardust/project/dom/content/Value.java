/*
 * Plain XML DOM content element for a value tag, with no members of its own.
 */
package stardust.project.dom.content;

public abstract class Value extends ContentElement {}
