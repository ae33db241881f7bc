// Stand-in for the host platform's ExtendableHTMLViewFactory: an HTML view factory whose extensions may replace the views of elements (e.g. images by icons).
package com.intellij.util.ui;

import javax.swing.Icon;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Runs every extension on each view, whichever is set.
 */
public class ExtendableHTMLViewFactory extends HTMLEditorKit.HTMLFactory {
  /** Replaces the view made for an element, or returns the given one. */
  public interface Extension extends BiFunction<Element, View, View> {
  }

  private final List<Extension> extensions;

  ExtendableHTMLViewFactory(List<Extension> extensions) {
    this.extensions = extensions;
  }

  @Override
  public View create(Element element) {
    View view = super.create(element);
    for (Extension extension : extensions) view = extension.apply(element, view);
    return view;
  }

  public static final class Extensions {
    /** Shows an image whose source the function knows as that icon. */
    public static Extension icons(Function<String, Icon> iconBySource) {
      return (element, view) -> {
        AttributeSet attributes = element.getAttributes();
        if (attributes.getAttribute(javax.swing.text.StyleConstants.NameAttribute) != HTML.Tag.IMG) return view;
        Object src = attributes.getAttribute(HTML.Attribute.SRC);
        Icon icon = src == null ? null : iconBySource.apply(src.toString());
        return icon == null ? view : new IconView(element, icon);
      };
    }
  }

  private static final class IconView extends View {
    private final Icon icon;

    IconView(Element element, Icon icon) {
      super(element);
      this.icon = icon;
    }

    @Override
    public float getPreferredSpan(int axis) {
      return axis == X_AXIS ? icon.getIconWidth() : icon.getIconHeight();
    }

    @Override
    public void paint(Graphics g, Shape allocation) {
      Rectangle r = allocation.getBounds();
      icon.paintIcon(getContainer(), g, r.x, r.y);
    }

    @Override
    public Shape modelToView(int pos, Shape a, javax.swing.text.Position.Bias b) {
      return a;
    }

    @Override
    public int viewToModel(float x, float y, Shape a, javax.swing.text.Position.Bias[] biasReturn) {
      return getStartOffset();
    }
  }
}
