// Stand-in for the host platform's FileTemplateUtil: makes templates, and files from templates by putting property values in for their $NAME / ${NAME} variables.
package com.intellij.ide.fileTemplates;

import com.intellij.ide.fileTemplates.impl.BundledFileTemplate;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileTemplateUtil {
  private static final Pattern VARIABLE = Pattern.compile("\\$(!?)\\{([A-Za-z_][A-Za-z0-9_]*)}|\\$(!?)([A-Za-z_][A-Za-z0-9_]*)");

  /** A new user template with a name not taken by the given templates (a number is added when it is). */
  public static FileTemplate createTemplate(String prefName, String extension, String content, FileTemplate[] templates) {
    String name = prefName;
    for (int i = 1; taken(name, templates); i++) name = prefName + " (" + i + ")";
    return new BundledFileTemplate(name, extension, content, false, null);
  }

  private static boolean taken(String name, FileTemplate[] templates) {
    for (FileTemplate template : templates) if (template.getName().equals(name)) return true;
    return false;
  }

  /** The template text with the variables that have a property value replaced by it; a quiet one ($!NAME, $!{NAME}) without a value becomes empty. */
  public static String mergeTemplate(Properties properties, String text) {
    Matcher matcher = VARIABLE.matcher(text);
    StringBuilder sb = new StringBuilder();
    while (matcher.find()) {
      boolean braces = matcher.group(2) != null;
      String key = braces ? matcher.group(2) : matcher.group(4);
      boolean quiet = !(braces ? matcher.group(1) : matcher.group(3)).isEmpty();
      String value = properties.getProperty(key);
      matcher.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : quiet ? "" : matcher.group()));
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

  /** Creates the file "fileName.extension" in the directory from the template and gives its PSI. */
  public static PsiElement createFromTemplate(FileTemplate template, String fileName, Properties properties, PsiDirectory directory)
    throws Exception {
    String name = fileName.endsWith("." + template.getExtension()) ? fileName : fileName + "." + template.getExtension();
    Properties all = new Properties();
    all.putAll(properties);
    if (!all.containsKey("NAME")) all.setProperty("NAME", name.substring(0, name.length() - template.getExtension().length() - 1));
    String text = mergeTemplate(all, template.getText());
    PsiFile file = directory.createFile(name);
    try (OutputStream out = file.getVirtualFile().getOutputStream(FileTemplateUtil.class)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
    return PsiManager.getInstance(directory.getProject()).findFile(file.getVirtualFile());
  }
}
