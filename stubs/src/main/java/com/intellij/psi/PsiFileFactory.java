// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Makes PSI files from text, through the parser definition of the file type's language.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;

public class PsiFileFactory {
  private final Project myProject;

  private PsiFileFactory(Project project) {
    myProject = project;
  }

  public static PsiFileFactory getInstance(Project project) {
    return new PsiFileFactory(project);
  }

  public PsiFile createFileFromText(String name, Language language, CharSequence text) {
    return new SingleRootFileViewProvider(PsiManager.getInstance(myProject), name, language, text).getPsi(language);
  }

  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
    return fileType instanceof LanguageFileType ? createFileFromText(name, ((LanguageFileType)fileType).getLanguage(), text) : null;
  }

  public PsiFile createFileFromText(String name, CharSequence text) {
    return createFileFromText(name, FileTypeManager.getInstance().getFileTypeByFileName(name), text);
  }

  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text, long modificationStamp,
                                    boolean physical, boolean markAsCopy) {
    // Stamp, physical and copy flags are ignored here; the platform applies them.
    return createFileFromText(name, fileType, text);
  }
}
