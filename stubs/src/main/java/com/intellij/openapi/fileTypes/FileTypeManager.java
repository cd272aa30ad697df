// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Knows the file types the plug-in descriptor registers as
// <fileType implementationClass="..." fieldName="INSTANCE" extensions="a;b"/>, and the usual image
// extensions as binary images ("Images").
package com.intellij.openapi.fileTypes;

import com.intellij.idea.PluginDescriptor;
import com.intellij.openapi.vfs.VirtualFile;

import org.w3c.dom.Element;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileTypeManager extends FileTypeRegistry {
  private static FileTypeManager ourInstance;
  private final Map<String, FileType> myByExtension = new LinkedHashMap<String, FileType>();

  public static synchronized FileTypeManager getInstance() {
    if (ourInstance == null) {
      ourInstance = new FileTypeManager();
      ourInstance.registerFileType(com.intellij.ide.highlighter.HtmlFileType.INSTANCE, "html", "htm");
      ourInstance.registerFileType(new UserBinaryFileType("Images", "Image files"), "png", "jpg", "jpeg", "gif", "bmp", "ico", "tif", "tiff", "wbmp");
      for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.fileType")) {
        try {
          Class<?> typeClass = Class.forName(element.getAttribute("implementationClass"));
          String field = element.getAttribute("fieldName");
          FileType type = (FileType)(field.isEmpty() ? typeClass.getConstructor().newInstance() : typeClass.getField(field).get(null));
          for (String extension : element.getAttribute("extensions").split(";")) {
            if (!extension.isEmpty()) ourInstance.registerFileType(type, extension);
          }
        }
        catch (Exception e) {
          throw new IllegalStateException("Can't create the file type " + element.getAttribute("implementationClass"), e);
        }
      }
    }
    return ourInstance;
  }

  public void registerFileType(FileType type, String... extensions) {
    for (String extension : extensions) myByExtension.put(extension.toLowerCase(), type);
  }

  public FileType getFileTypeByExtension(String extension) {
    FileType type = extension == null ? null : myByExtension.get(extension.toLowerCase());
    return type != null ? type : UnknownFileType.INSTANCE;
  }

  public FileType getFileTypeByFileName(String fileName) {
    // Only the text after the last dot is matched, so a name with no dot maps to the unknown type;
    // the platform also matches whole names and wildcard patterns.
    int dot = fileName.lastIndexOf('.');
    return getFileTypeByExtension(dot < 0 ? "" : fileName.substring(dot + 1));
  }

  public FileType getFileTypeByFile(VirtualFile file) {
    return getFileTypeByFileName(file.getName());
  }

  public boolean isFileIgnored(VirtualFile file) {
    String name = file.getName();
    // A fixed list of four names, where the platform reads the configurable ignore list.
    return name.equals(".svn") || name.equals(".git") || name.equals("CVS") || name.equals(".DS_Store");
  }

  public boolean isFileOfType(VirtualFile file, FileType type) {
    return getFileTypeByFile(file) == type;
  }
}
