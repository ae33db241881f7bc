/*
 * Converts an img that has an animated GIF variant into an MP4 video and rewrites the tags that
 * refer to the image. Availability requires an img tag whose src resolves to an image through its
 * help module. The animated sibling of that image must be a GIF with several frames, and the src
 * itself must not have a gif extension. Invoking runs an FFmpeg-based H.264 conversion of the
 * animated file into a same-named .mp4 in the image's folder, reports the outcome and refreshes
 * the file system. A rename refactoring is built only to find usages of the image file.
 * ImgToVideoTransformer then rewrites each tag whose usage sits in an XML attribute; the rename
 * itself is never run.
 */
package com.intellij.writerside.intentions;

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.refactoring.RefactoringFactory;
import com.intellij.refactoring.RenameRefactoring;
import com.intellij.usageView.UsageInfo;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import nebula.core.content.article.tags.Img;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;
import stardust.project.model.transformers.ImgToVideoTransformer;
import stardust.util.ImageNameUtils;
import stardust.util.Utils;
import stardust.util.mediaConvertor.FFmpegBasedConvertor;
import stardust.util.mediaConvertor.ToH264Convertor;

public class AnimatedImageToVideoIntention extends DomBasedIntention {
  /**
   * Used only to warn when the frame count of the animated GIF cannot be read.
   */
  public static final Logger LOG = Logger.getInstance(AnimatedImageToVideoIntention.class);

  @Override
  public @NotNull @IntentionName String getText() {
    return getFamilyName();
  }

  @Override
  public @NotNull @Nls String getFamilyName() {
    return "Convert animated image to video";
  }

  @Override
  public final boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!super.isAvailable(project, editor, file)) return false;

    XmlTag currentTag = getCurrentTag(editor, file);
    // Each lookup runs only if the previous one succeeded, so a caret outside any tag or module
    // yields a null image and no exception.
    HelpModule helpModule = currentTag == null ? null : HelpSolution.moduleForPsiElement(currentTag);
    PsiFile image = helpModule == null ? null : helpModule.findImage(currentTag.getAttributeValue("src"));

    try {
      // The tag must be img, the animated variant of its image (the file invoke converts) must be
      // a GIF with several frames, and the src must not end in "gif".
      return image != null &&
             currentTag.getName().equals("img") &&
             Img.isGifWithManyImagesInside(image.getVirtualFile().getParent().findChild(ImageNameUtils.makeAnimatedName(image.getName()))) &&
             !"gif".equals(FilenameUtils.getExtension(currentTag.getAttributeValue("src")));
    }
    catch (IOException e) {
      // A GIF that cannot be read is logged and the intention is hidden rather than failing.
      LOG.warn("Can't count frames in GIF");
    }
    return false;
  }

  @Override
  public @NotNull IntentionPreviewInfo generatePreview(@NotNull Project project,
                                                       @NotNull Editor editor,
                                                       @NotNull PsiFile file) {
    return IntentionPreviewInfo.EMPTY;
  }

  @Override
  public final void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile psiFile) {
    // Files that are not articles, or whose article has no help module, are left untouched.
    Article thisArticle = Article.getInstance(psiFile);
    if (thisArticle != null) {
      @Nullable
      XmlTag xmlTag = getCurrentTag(editor, psiFile);
      if (xmlTag == null) return;

      @Nullable
      HelpModule helpModule = thisArticle.getHelpModule();
      if (helpModule == null) return;

      @Nullable
      PsiFile imageFile = helpModule.findImage(xmlTag.getAttributeValue("src"));
      if (imageFile != null) {
        // The animated source and the produced video both live in the folder of the static image.
        Path imageFolderPath = Paths.get(imageFile.getVirtualFile().getPath()).getParent();

        Path imageSrcPath = imageFolderPath.resolve(ImageNameUtils.makeAnimatedName(imageFile.getName()));
        // The video takes the static image's base name, so "demo.png" gives "demo.mp4".
        String videoFileName = FilenameUtils.getBaseName(imageFile.getName()) + ".mp4";
        Path converted;
        try {
          // convert returns the path of the file it wrote, which is used in the success message.
          converted = FFmpegBasedConvertor.getInstance(HelpSolution.getInstance(project), ToH264Convertor.class).convert(imageSrcPath, imageFolderPath.resolve(videoFileName));
        }
        catch (IOException | InterruptedException e) {
          // On failure the method returns before the refresh and before any tag is changed, so no
          // reference points at a missing video.
          Utils.showError(String.format("Conversion failed: %s", e.getMessage()), project, null);
          return;
        }
        Utils.showInfo(String.format("\"%s\" converted to \"%s\"", imageSrcPath.getFileName().toString(), converted.getFileName().toString()), project, null);
        // Refreshing lets the virtual file system see the new .mp4 file.
        LocalFileSystem.getInstance().refresh(true);

        RenameRefactoring usagesFinder = RefactoringFactory.getInstance(project).createRename(imageFile, videoFileName, false, true);
        UsageInfo[] usages = usagesFinder.findUsages();
        // Usages are rewritten only when the search returns a result.
        if (usages != null) {
          ImgToVideoTransformer transformer = new ImgToVideoTransformer(videoFileName);
          // Keeps usages that are still valid and sit directly inside an XML attribute such as
          // src, then rewrites their enclosing tags.
          Arrays.stream(usages)
            .filter(usageInfo -> usageInfo.isValid() && (usageInfo.getElement().getParent() instanceof XmlAttribute))
            .map(usageInfo -> PsiTreeUtil.getParentOfType(usageInfo.getElement(), XmlTag.class))
            .forEach(usageTag -> transformer.transform(usageTag));
        }
      }
    }
  }

  @Override
  public final boolean startInWriteAction() {
    // Rewriting tags changes PSI, so the action must start inside a write action.
    return true;
  }
}
