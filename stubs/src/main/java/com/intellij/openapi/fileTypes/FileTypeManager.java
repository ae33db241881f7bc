// Stand-in for the host platform's FileTypeManager: the file types known to the host (XML, HTML, Markdown, images,
// plain text) and those the plug-in descriptor registers (<fileType> with extensions or file names), matched by name.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import host.Extensions;
import host.PluginDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileTypeManager extends FileTypeRegistry {
  private static volatile FileTypeManager instance;

  private final List<FileType> types = new ArrayList<>();
  private final Map<String, FileType> byExtension = new LinkedHashMap<>();
  private final Map<String, FileType> byFileName = new LinkedHashMap<>();

  public static FileTypeManager getInstance() {
    if (instance == null) {
      synchronized (FileTypeManager.class) {
        if (instance == null) {
          FileTypeManager manager = new FileTypeManager();
          manager.registerBuiltIns();
          manager.registerFromDescriptor();
          instance = manager;
        }
      }
    }
    return instance;
  }

  private void registerBuiltIns() {
    // The host's own text formats (YAML and JSON specifications among them) are read as text here.
    register(PlainTextFileType.INSTANCE, List.of("txt", "yaml", "yml", "json"), List.of());
    register(com.intellij.ide.highlighter.XmlFileType.INSTANCE, List.of("xml", "xsd", "xsl", "xslt", "dtd"), List.of());
    register(com.intellij.ide.highlighter.HtmlFileType.INSTANCE, List.of("html", "htm", "xhtml"), List.of());
    register(org.intellij.plugins.markdown.lang.MarkdownFileType.INSTANCE, List.of("md", "markdown"), List.of());
    register(org.intellij.images.fileTypes.impl.SvgFileType.INSTANCE, List.of("svg"), List.of());
    register(org.intellij.images.fileTypes.ImageFileTypeManager.getInstance().getImageFileType(),
             org.intellij.images.fileTypes.ImageFileTypeManager.RASTER_EXTENSIONS, List.of());
  }

  /** Reads {@code <fileType implementationClass fieldName extensions fileNames/>} registrations. */
  private void registerFromDescriptor() {
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.fileType")) {
      try {
        FileType type = fileTypeOf(element);
        if (type == null) continue;
        // Only the extensions and fileNames attributes are read: patterns, hashBangs and
        // fileNamesCaseInsensitive, which the real fileType extension point also takes, are
        // ignored, so a type matched only through them stays unknown here.
        register(type, split(element.attr("extensions")), split(element.attr("fileNames")));
      }
      catch (ReflectiveOperationException | LinkageError e) {
        System.err.println("Cannot register file type " + element + ": " + e);
      }
    }
  }

  private static FileType fileTypeOf(PluginDescriptor.Element element) throws ReflectiveOperationException {
    String className = element.attr("implementationClass");
    if (className == null) return null;
    Class<?> cls = Extensions.loadClass(className);
    String fieldName = element.attr("fieldName");
    if (fieldName != null) {
      java.lang.reflect.Field field = cls.getDeclaredField(fieldName);
      field.setAccessible(true);
      return (FileType)field.get(null);
    }
    java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor();
    constructor.setAccessible(true);
    return (FileType)constructor.newInstance();
  }

  private static List<String> split(String value) {
    List<String> result = new ArrayList<>();
    if (value == null) return result;
    for (String part : value.split(";")) {
      if (!part.isBlank()) result.add(part.trim());
    }
    return result;
  }

  private synchronized void register(FileType type, List<String> extensions, List<String> fileNames) {
    if (!types.contains(type)) types.add(type);
    for (String extension : extensions) byExtension.put(extension.toLowerCase(Locale.ROOT), type);
    for (String fileName : fileNames) byFileName.put(fileName, type);
  }

  @Override
  public FileType getFileTypeByFile(VirtualFile file) {
    if (file instanceof com.intellij.testFramework.LightVirtualFile light) return light.getFileType();
    if (file.isDirectory()) return UnknownFileType.INSTANCE;
    FileType type = getFileTypeByFileName(file.getName());
    // Content detection here is the NUL-byte check alone, whereas the real manager also asks the
    // registered file type detectors before it settles on a type.
    return type == UnknownFileType.INSTANCE && looksLikeText(file) ? PlainTextFileType.INSTANCE : type;
  }

  /** A file of no known type is taken as plain text when its first bytes hold no NUL byte (code samples, specifications). */
  private static boolean looksLikeText(VirtualFile file) {
    try {
      byte[] bytes = file.contentsToByteArray();
      for (int i = 0; i < Math.min(bytes.length, 1024); i++) {
        if (bytes[i] == 0) return false;
      }
      return bytes.length > 0;
    }
    catch (java.io.IOException e) {
      return false;
    }
  }

  /** A registered file name first, then the extension; files of no known type are of the unknown type. */
  @Override
  public synchronized FileType getFileTypeByFileName(String fileName) {
    FileType type = byFileName.get(fileName);
    if (type != null) return type;
    int dot = fileName.lastIndexOf('.');
    if (dot < 0) return UnknownFileType.INSTANCE;
    return getFileTypeByExtension(fileName.substring(dot + 1));
  }

  @Override
  public synchronized FileType getFileTypeByExtension(String extension) {
    FileType type = byExtension.get(extension.toLowerCase(Locale.ROOT));
    return type != null ? type : UnknownFileType.INSTANCE;
  }

  @Override
  public synchronized FileType[] getRegisteredFileTypes() {
    return types.toArray(FileType.EMPTY_ARRAY);
  }

  /** The registered file types of a language that are not secondary ones. */
  public synchronized List<LanguageFileType> getLanguageFileTypes(Language language) {
    List<LanguageFileType> result = new ArrayList<>();
    for (FileType type : types) {
      if (type instanceof LanguageFileType languageType && languageType.getLanguage() == language && !languageType.isSecondary()) {
        result.add(languageType);
      }
    }
    return result;
  }

  public FileType getStdFileType(String name) {
    for (FileType type : getRegisteredFileTypes()) {
      if (type.getName().equals(name)) return type;
    }
    return PlainTextFileType.INSTANCE;
  }
}
