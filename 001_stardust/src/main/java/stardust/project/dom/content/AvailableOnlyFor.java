/*
 * Content element that declares nothing beyond what ContentElement provides.
 */
package stardust.project.dom.content;

public abstract class AvailableOnlyFor extends ContentElement {
}
