/*
 * XML DOM element type that adds nothing to MorphElementBase beyond its own type.
 */
package stardust.project.dom.content;

public abstract class Unwrap extends MorphElementBase
{
}
