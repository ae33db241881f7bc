// Stand-in for the host platform's PresentationData: how a tree node looks (coloured text fragments, icon, tooltip).
package com.intellij.ide.projectView;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds how a tree node looks: coloured fragments, plain text, location, tooltip and icon.
 * copyFrom and clone carry over all five.
 */
public class PresentationData implements ColoredTextContainer, Cloneable {
  /** One text fragment and its attributes. */
  public record ColoredFragment(String text, SimpleTextAttributes attributes) {
  }

  private final List<ColoredFragment> coloredText = new ArrayList<>();
  private String presentableText;
  private String locationString;
  private String tooltip;
  private Icon icon;

  public PresentationData() {
  }

  /**
   * This stub ignores the fourth argument; on the platform it is the text attributes key, which
   * the node keeps for its text style.
   */
  public PresentationData(String presentableText, String locationString, Icon icon, Object unused) {
    this.presentableText = presentableText;
    this.locationString = locationString;
    this.icon = icon;
  }

  public void addText(String text, SimpleTextAttributes attributes) {
    coloredText.add(new ColoredFragment(text, attributes));
  }

  public void addText(ColoredFragment fragment) {
    coloredText.add(fragment);
  }

  @Override
  public void append(String fragment, SimpleTextAttributes attributes) {
    addText(fragment, attributes);
  }

  public void clearText() {
    coloredText.clear();
  }

  public List<ColoredFragment> getColoredText() {
    return List.copyOf(coloredText);
  }

  /** The plain text: the presentable text, or the coloured fragments joined. */
  public String getPresentableText() {
    if (presentableText != null || coloredText.isEmpty()) return presentableText;
    StringBuilder sb = new StringBuilder();
    for (ColoredFragment fragment : coloredText) sb.append(fragment.text());
    return sb.toString();
  }

  public void setPresentableText(String presentableText) {
    this.presentableText = presentableText;
  }

  public String getLocationString() {
    return locationString;
  }

  public void setLocationString(String locationString) {
    this.locationString = locationString;
  }

  public String getTooltip() {
    return tooltip;
  }

  public void setTooltip(String tooltip) {
    this.tooltip = tooltip;
  }

  public Icon getIcon(boolean open) {
    return icon;
  }

  public Icon getIcon() {
    return icon;
  }

  @Override
  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public void copyFrom(PresentationData from) {
    if (from == this) return;
    coloredText.clear();
    coloredText.addAll(from.coloredText);
    presentableText = from.presentableText;
    locationString = from.locationString;
    tooltip = from.tooltip;
    icon = from.icon;
  }

  public void clear() {
    coloredText.clear();
    presentableText = null;
    locationString = null;
    tooltip = null;
    icon = null;
  }

  @Override
  public PresentationData clone() {
    PresentationData copy = new PresentationData();
    copy.copyFrom(this);
    return copy;
  }

  @Override
  public String toString() {
    return String.valueOf(getPresentableText());
  }
}
