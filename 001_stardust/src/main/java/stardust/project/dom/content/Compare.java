/*
 * Models a compare element whose only children are code-block elements.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.SubTagList;

import org.jetbrains.annotations.NotNull;

public abstract class Compare extends ContentElement {

  /**
   * Both the getter and the adder name the "code-block" tag explicitly, so reading and appending
   * use the same tag.
   */
  @SubTagList("code-block")
  public abstract @NotNull java.util.List<Code> getCodes();
  @SubTagList("code-block")
  public abstract Code addCode();
}
