// Stand-in for the host platform's TargetPresentation: how a navigation or search target is shown (text, icon, location).
package com.intellij.platform.backend.presentation;

import javax.swing.Icon;

public interface TargetPresentation {
  String getPresentableText();

  Icon getIcon();

  String getContainerText();

  String getLocationText();

  Icon getLocationIcon();

  static Builder builder(String presentableText) {
    return new Builder(presentableText, null, null, null, null);
  }

  /** Builds a presentation step by step; each step gives a new builder. */
  final class Builder {
    private final String presentableText;
    private final Icon icon;
    private final String containerText;
    private final String locationText;
    private final Icon locationIcon;

    private Builder(String presentableText, Icon icon, String containerText, String locationText, Icon locationIcon) {
      this.presentableText = presentableText;
      this.icon = icon;
      this.containerText = containerText;
      this.locationText = locationText;
      this.locationIcon = locationIcon;
    }

    public Builder icon(Icon icon) {
      return new Builder(presentableText, icon, containerText, locationText, locationIcon);
    }

    public Builder presentableText(String text) {
      return new Builder(text, icon, containerText, locationText, locationIcon);
    }

    public Builder containerText(String text) {
      return new Builder(presentableText, icon, text, locationText, locationIcon);
    }

    public Builder locationText(String text) {
      return locationText(text, null);
    }

    public Builder locationText(String text, Icon icon) {
      return new Builder(presentableText, this.icon, containerText, text, icon);
    }

    public TargetPresentation presentation() {
      String text = presentableText, container = containerText, location = locationText;
      Icon i = icon, li = locationIcon;
      return new TargetPresentation() {
        @Override
        public String getPresentableText() {
          return text;
        }

        @Override
        public Icon getIcon() {
          return i;
        }

        @Override
        public String getContainerText() {
          return container;
        }

        @Override
        public String getLocationText() {
          return location;
        }

        @Override
        public Icon getLocationIcon() {
          return li;
        }

        @Override
        public String toString() {
          return text + (container == null ? "" : " " + container) + (location == null ? "" : " (" + location + ")");
        }
      };
    }
  }
}
