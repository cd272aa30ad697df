// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The text of a virtual file (read as UTF-8, or given) and its one PSI file, made by the parser
// definition of the file type's language.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SingleRootFileViewProvider implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final Language myLanguage;
  private CharSequence myText;
  private PsiFile myPsi;
  private String myName;

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile file) {
    this(manager, file, null, null);
  }

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile file, Language language, CharSequence text) {
    myManager = manager;
    myFile = file;
    FileType type = file == null ? null : file.getFileType();
    myLanguage = language != null ? language : type instanceof LanguageFileType ? ((LanguageFileType)type).getLanguage()
                                             : type != null && !type.isBinary() ? com.intellij.openapi.fileTypes.PlainTextLanguage.INSTANCE : null;
    myText = text;
  }

  /** The text of a file made under the name (PsiFileFactory), which no virtual file holds. */
  public SingleRootFileViewProvider(PsiManager manager, String name, Language language, CharSequence text) {
    this(manager, (VirtualFile)null, language, text);
    myName = name;
  }

  /** The name of the file: its virtual file's, else the one it was made under (null when none). */
  public String getName() {
    return myFile != null ? myFile.getName() : myName;
  }

  public PsiManager getManager() {
    return myManager;
  }

  public VirtualFile getVirtualFile() {
    return myFile;
  }

  public CharSequence getContents() {
    if (myText == null) {
      try {
        // Always UTF-8 here; the platform decodes by the file's charset.
        myText = new String(myFile.contentsToByteArray(), StandardCharsets.UTF_8);
      }
      catch (IOException e) {
        myText = "";
      }
    }
    return myText;
  }

  public Language getBaseLanguage() {
    return myLanguage;
  }

  public synchronized PsiFile getPsi(Language target) {
    if (target != myLanguage) return null;
    if (myPsi == null) {
      // Binary files end as plain text here too; the platform gives them a binary PSI file.
      ParserDefinition definition = myLanguage == null ? null : LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
      // A file whose language has no parser is plain text.
      myPsi = definition != null ? definition.createFile(this) : new com.intellij.psi.impl.source.PsiPlainTextFileImpl(this);
    }
    return myPsi;
  }

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile file, boolean eventSystemEnabled) {
    this(manager, file);
  }
}
