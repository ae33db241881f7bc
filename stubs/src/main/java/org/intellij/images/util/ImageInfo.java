// Stand-in for the image plug-in's ImageInfo: the size (and bits per pixel) of an image.
package org.intellij.images.util;

public final class ImageInfo {
  public final int width;
  public final int height;
  public final int bpp;

  public ImageInfo(int width, int height, int bpp) {
    this.width = width;
    this.height = height;
    this.bpp = bpp;
  }

  @Override
  public String toString() {
    return width + "x" + height;
  }
}
