/*
 * Enumerates the two whitespace modes, each carrying the lowercase name that getValue returns for
 * NamedEnum.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

public enum WhiteSpaceTreatment implements NamedEnum {

  KEEP("keep"),
  STRIP("strip");

  private final String value;

  WhiteSpaceTreatment(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

}
