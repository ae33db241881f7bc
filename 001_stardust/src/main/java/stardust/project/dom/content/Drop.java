/*
 * Drop element whose behaviour all comes from MorphElementBase.
 */
package stardust.project.dom.content;

public abstract class Drop extends MorphElementBase {

}
