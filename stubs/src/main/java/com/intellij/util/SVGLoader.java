// Stand-in for the host platform's SVGLoader: renders an SVG image; the stand-in has no SVG renderer, so it gives a
// blank 16x16 image scaled by the factor.
package com.intellij.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;

public final class SVGLoader {
  private SVGLoader() {
  }

  public static Image load(InputStream stream, float scale) {
    int size = Math.max(1, Math.round(16 * scale));
    return new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
  }
}
