/*
 * Adds no members of its own; it carries the element and to attributes inherited from its bases.
 */
package stardust.project.dom.content;

public abstract class Morph extends MorphElementWithTarget {}
