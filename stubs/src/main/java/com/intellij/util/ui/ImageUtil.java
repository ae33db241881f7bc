// Stand-in for the host platform's ImageUtil: creates, rounds and scales images with plain Java 2D.
package com.intellij.util.ui;

import com.intellij.ui.scale.ScaleContext;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

public final class ImageUtil {
  /**
   * Gives a plain image of exactly this size here, while on a HiDPI screen the platform's
   * createImage makes one with more device pixels per logical pixel.
   */
  public static BufferedImage createImage(int width, int height, int type) {
    return new BufferedImage(width, height, type);
  }

  public static void applyQualityRenderingHints(Graphics2D g) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
  }

  public static BufferedImage createRoundedImage(BufferedImage image, double arc) {
    int w = image.getWidth();
    int h = image.getHeight();
    BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = result.createGraphics();
    applyQualityRenderingHints(g);
    g.setClip(new RoundRectangle2D.Double(0, 0, w, h, arc, arc));
    g.drawImage(image, 0, 0, null);
    g.dispose();
    return result;
  }

  /** One pixel per logical pixel here, so the image stays as it is. */
  public static Image ensureHiDPI(Image image, ScaleContext context) {
    return image;
  }

  public static Image scaleImage(Image image, int width, int height) {
    BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = result.createGraphics();
    applyQualityRenderingHints(g);
    g.drawImage(image, 0, 0, width, height, null);
    g.dispose();
    return result;
  }
}
