// Stand-in for the image plug-in's ImageInfoIndex: gives the size of an image file, read from the file on request.
package org.intellij.images.index;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.intellij.images.fileTypes.ImageFileTypeManager;
import org.intellij.images.util.ImageInfo;
import org.intellij.images.util.ImageInfoReader;

import java.io.IOException;

public final class ImageInfoIndex {
  private ImageInfoIndex() {
  }

  public static ImageInfo getInfo(VirtualFile file, Project project) {
    if (file == null || !file.isValid() || file.isDirectory() || !ImageFileTypeManager.getInstance().isImage(file)) return null;
    try {
      return ImageInfoReader.getInfo(file.contentsToByteArray());
    }
    catch (IOException e) {
      return null;
    }
  }
}
