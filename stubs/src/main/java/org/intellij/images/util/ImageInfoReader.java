// Stand-in for the image plug-in's ImageInfoReader: reads the size of a raster image (through ImageIO) or of an SVG
// (from the width/height or viewBox of its root element).
package org.intellij.images.util;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ImageInfoReader {
  private static final Pattern SVG_ROOT = Pattern.compile("<svg\\b([^>]*)>", Pattern.DOTALL);
  private static final Pattern NUMBER = Pattern.compile("^\\s*([0-9]*\\.?[0-9]+)\\s*(px)?\\s*$");

  private ImageInfoReader() {
  }

  /** The size of the image in {@code content}, or null when it is no image the host can read. */
  public static ImageInfo getInfo(byte[] content) {
    ImageInfo raster = readRaster(content);
    return raster != null ? raster : readSvg(content);
  }

  private static ImageInfo readRaster(byte[] content) {
    try (ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(content))) {
      if (stream == null) return null;
      Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
      if (!readers.hasNext()) return null;
      ImageReader reader = readers.next();
      try {
        reader.setInput(stream);
        int bpp = reader.getRawImageType(0) == null ? 0 : reader.getRawImageType(0).getColorModel().getPixelSize();
        return new ImageInfo(reader.getWidth(0), reader.getHeight(0), bpp);
      }
      finally {
        reader.dispose();
      }
    }
    catch (IOException | RuntimeException e) {
      return null;
    }
  }

  private static ImageInfo readSvg(byte[] content) {
    String text = new String(content, StandardCharsets.UTF_8);
    Matcher root = SVG_ROOT.matcher(text);
    if (!root.find()) return null;
    String attributes = root.group(1);
    Double width = length(attribute(attributes, "width"));
    Double height = length(attribute(attributes, "height"));
    String viewBox = attribute(attributes, "viewBox");
    if ((width == null || height == null) && viewBox != null) {
      String[] parts = viewBox.trim().split("[\\s,]+");
      if (parts.length == 4) {
        try {
          double boxWidth = Double.parseDouble(parts[2]);
          double boxHeight = Double.parseDouble(parts[3]);
          if (width == null && height == null) {
            width = boxWidth;
            height = boxHeight;
          }
          else if (width == null) {
            width = boxHeight == 0 ? 0 : height * boxWidth / boxHeight;
          }
          else {
            height = boxWidth == 0 ? 0 : width * boxHeight / boxWidth;
          }
        }
        catch (NumberFormatException ignored) {
        }
      }
    }
    if (width == null || height == null) return null;
    return new ImageInfo((int)Math.round(width), (int)Math.round(height), 0);
  }

  private static String attribute(String attributes, String name) {
    Matcher matcher = Pattern.compile("(?:^|\\s)" + name + "\\s*=\\s*(['\"])(.*?)\\1", Pattern.DOTALL).matcher(attributes);
    return matcher.find() ? matcher.group(2) : null;
  }

  private static Double length(String value) {
    if (value == null) return null;
    Matcher matcher = NUMBER.matcher(value);
    return matcher.matches() ? Double.parseDouble(matcher.group(1)) : null;
  }
}
