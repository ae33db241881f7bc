// Stand-in for the host platform's XmlPatterns: starts patterns over XML files, tags, attributes, values and text.
package com.intellij.patterns;

public class XmlPatterns extends PlatformPatterns {
  public static XmlFilePattern.Capture xmlFile() {
    return new XmlFilePattern.Capture();
  }

  public static XmlTagPattern.Capture xmlTag() {
    return new XmlTagPattern.Capture();
  }

  public static XmlAttributePattern xmlAttribute() {
    return new XmlAttributePattern();
  }

  /**
   * Matches the full name, prefix included, unlike the platform's xmlAttribute(name), which
   * matches the local name.
   */
  public static XmlAttributePattern xmlAttribute(String name) {
    return xmlAttribute().withName(name);
  }

  public static XmlAttributeValuePattern xmlAttributeValue() {
    return new XmlAttributeValuePattern();
  }

  public static XmlAttributeValuePattern xmlAttributeValue(String... localNames) {
    return xmlAttributeValue().withLocalName(localNames);
  }

  public static XmlTextPattern xmlText() {
    return new XmlTextPattern();
  }
}
