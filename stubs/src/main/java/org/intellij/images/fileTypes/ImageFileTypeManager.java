// Stand-in for the image plug-in's ImageFileTypeManager: knows the image file type and tells image files (raster or SVG).
package org.intellij.images.fileTypes;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.intellij.images.fileTypes.impl.SvgFileType;

import javax.swing.Icon;
import java.util.List;

public final class ImageFileTypeManager {
  /** The extensions of the raster images the host reads. */
  public static final List<String> RASTER_EXTENSIONS = List.of("png", "jpg", "jpeg", "gif", "bmp", "wbmp", "webp", "ico", "tif", "tiff");

  private static final ImageFileTypeManager INSTANCE = new ImageFileTypeManager();

  private final FileType imageFileType = new FileType() {
    @Override
    public String getName() {
      return "Image";
    }

    @Override
    public String getDescription() {
      return "Image";
    }

    @Override
    public String getDefaultExtension() {
      return "png";
    }

    @Override
    public Icon getIcon() {
      return null;
    }

    @Override
    public boolean isBinary() {
      return true;
    }
  };

  public static ImageFileTypeManager getInstance() {
    return INSTANCE;
  }

  public FileType getImageFileType() {
    return imageFileType;
  }

  public boolean isImage(VirtualFile file) {
    FileType type = file.getFileType();
    return type == imageFileType || type == SvgFileType.INSTANCE;
  }
}
