// Stand-in for the host platform's HTMLEditorKitBuilder: builds an HTMLEditorKit whose views the given extensions adjust.
package com.intellij.util.ui;

import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import java.util.ArrayList;
import java.util.List;

public class HTMLEditorKitBuilder {
  /**
   * Starts empty in this stub, while the platform's builder starts with its own default
   * extensions.
   */
  private final List<ExtendableHTMLViewFactory.Extension> extensions = new ArrayList<>();

  public HTMLEditorKitBuilder replaceViewFactoryExtensions(ExtendableHTMLViewFactory.Extension... extensions) {
    this.extensions.clear();
    this.extensions.addAll(List.of(extensions));
    return this;
  }

  public HTMLEditorKit build() {
    ViewFactory factory = new ExtendableHTMLViewFactory(List.copyOf(extensions));
    return new HTMLEditorKit() {
      @Override
      public ViewFactory getViewFactory() {
        return factory;
      }
    };
  }
}
