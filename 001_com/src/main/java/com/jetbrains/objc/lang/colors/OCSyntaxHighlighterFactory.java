package com.jetbrains.objc.lang.colors;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.objc.psi.impl.OCFileImpl;

/**
 * The highlighter of an Objective-C, C or C++ file: C++ keywords count in C++ and Objective-C++
 * sources and in headers.
 */
public class OCSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  @Override
  public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
    // Without a file there is no extension.
    String extension = virtualFile == null ? null : virtualFile.getExtension();
    // No file or no extension, .mm, the C++ extensions and the header extensions all get C++
    // keywords. Every other extension does not.
    boolean cpp = extension == null || "mm".equals(extension) || OCFileImpl.CPP_EXTENSIONS.contains(extension) ||
                  OCFileImpl.HEADER_EXTENSIONS.contains(extension);
    return new OCFileHighlighter(cpp);
  }
}
