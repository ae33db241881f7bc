/*
 * Builds a topic XML copy of the Markdown topic open in the editor and leaves the source file as
 * it is. invoke converts the Markdown with the owning help module's ID generator and hands the XML
 * to createVirtualFileForCopy. That method writes the XML into a new file named after the source's
 * base name with a ".topic" extension. invoke then reformats the whole new file and opens it in an
 * editor with focus.
 */
package com.intellij.writerside.intentions;

import com.intellij.codeInsight.actions.FileInEditorProcessor;
import com.intellij.codeInsight.actions.ReformatCodeRunOptions;
import com.intellij.codeInsight.actions.TextRangeType;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.ide.scratch.ScratchRootType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;
import com.intellij.writerside.nebula.filetype.TopicLanguage;
import com.intellij.writerside.nebula.markdown.TransformedMarkdown;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import nebula.core.model.IdGenerator;

import org.apache.commons.compress.utils.FileNameUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpModuleKt;
import stardust.project.HelpSolution;
import stardust.util.StardustBundle;
import stardust.util.Utils;

/**
 * Allows converting Markdown topic to XML without reference change.
 * The XML copy is currently always created as a scratch file.
 */
public class MdToXmlArticleIntentionDuplicate extends MdToXmlArticleIntentionBase {
  @Override
  public @NotNull
  @IntentionName String getText() {
    return StardustBundle.message("intention.name.create.copy.this.article.in.xml.format");
  }

  @Override
  public @NotNull
  @IntentionFamilyName String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull Editor editor,
                     @NotNull PsiFile file) throws IncorrectOperationException {
    // The file must belong to a help module: the module supplies the ID generator, and the assert
    // below fails for files outside any module.
    HelpModule module = HelpSolution.getInstance(project).getModuleForFile(file);
    assert module != null;
    // Taking the generator from the module makes the IDs in the converted XML come from that
    // module's own generator.
    IdGenerator idGenerator = HelpModuleKt.getidGenerator(module);
    TransformedMarkdown transformedMarkdown = TransformedMarkdown.transformToTopicXml(file, false, idGenerator);
    String transformedXml = transformedMarkdown.getTransformedTopicXml().getXml();
    assert StringUtil.isNotEmpty(transformedXml);

    // The base name drops the last extension, so "setup.md" gives "setup.topic".
    String newName = FileNameUtils.getBaseName(file.getName()) + ".topic";
    // A null result means the copy could not be made, and the user has already been shown the
    // error.
    VirtualFile newVFile = createVirtualFileForCopy(file, newName, transformedXml);
    assert newVFile != null;
    // A PSI file is needed because the reformat below works on PSI, not on the raw virtual file.
    PsiFile newPsiFile = PsiManager.getInstance(project).findFile(newVFile);
    assert newPsiFile != null;

    // The converted XML comes out as a single unformatted string, so the whole new file is
    // reformatted before it is shown.
    new FileInEditorProcessor(newPsiFile,
                              editor,
                              new ReformatCodeRunOptions(TextRangeType.WHOLE_FILE)).processCode();

    // Passing true asks for focus, so the new copy becomes the active editor.
    new OpenFileDescriptor(project, newVFile).navigateInEditor(project, true);
  }

  private @Nullable
  VirtualFile createVirtualFileForCopy(@NotNull PsiFile oldFile,
                                       @NotNull String newFileName,
                                       @NotNull String xml) {
    Project project = oldFile.getProject();

    if (isScratchFile(oldFile) || Boolean.TRUE) {
      // The new scratch file is created in the topic language with the XML as its content, so it
      // opens with topic support.
      return ScratchRootType.getInstance().createScratchFile(project,
                                                             newFileName,
                                                             TopicLanguage.INSTANCE,
                                                             xml);
    }

    HelpModule module = HelpSolution.getInstance(project).getModuleForFile(oldFile);
    // A topic with the same name already in the module stops the copy: an error is shown and null
    // is returned.
    if (module.findTopicFile(newFileName) != null) {
      Utils.showError(String.format("Cannot create a copy because \"%s\" already exists", newFileName),
                      project,
                      null);
      return null;
    }
    try {
      // The copy goes into the same directory as the source file.
      VirtualFile newVfile = oldFile.getVirtualFile().getParent().createChildData(this, newFileName);
      // The XML is written as UTF-8 bytes.
      newVfile.setBinaryContent(xml.getBytes(StandardCharsets.UTF_8));
      return newVfile;
    } catch (IOException e) {
      // An I/O failure while creating or writing the file is reported to the user, and null is
      // returned.
      Utils.showError(String.format("Cannot create a copy: %s", e.getMessage()),
                      project,
                      null);
      return null;
    }
  }
}
