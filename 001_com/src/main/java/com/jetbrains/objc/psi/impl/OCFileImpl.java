package com.jetbrains.objc.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.OCFileType;
import com.jetbrains.objc.lang.OCLanguage;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCLanguageKind;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFileImpl extends PsiFileBase implements OCFile {
  public static final Set<String> CPP_EXTENSIONS = new HashSet<String>(Arrays.asList("cpp", "cc", "cxx", "c++", "cp"));
  public static final Set<String> HEADER_EXTENSIONS = new HashSet<String>(Arrays.asList("h", "hpp", "hh", "hxx", "pch"));
  private static final Pattern PRAGMA_ONCE = Pattern.compile("(?m)^\\s*#\\s*pragma\\s+once\\b");

  @Nullable private volatile FileSymbolTable mySymbolTable;

  public OCFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, OCLanguage.getInstance());
  }

  @NotNull
  public FileType getFileType() {
    return OCFileType.INSTANCE;
  }

  /**
   * A file that is compiled on its own: .m, .mm, .c and the C++ sources.
   */
  public static boolean isSourceCodeFile(@NotNull String fileName) {
    String extension = FileUtil.getExtension(fileName);
    return "m".equals(extension) || "mm".equals(extension) || "c".equals(extension) || CPP_EXTENSIONS.contains(extension);
  }

  @NotNull
  public OCLanguageKind getKind() {
    String extension = FileUtil.getExtension(getName());
    if ("m".equals(extension)) return OCLanguageKind.OBJ_C;
    if ("mm".equals(extension)) return OCLanguageKind.OBJ_CPP;
    if ("c".equals(extension)) return OCLanguageKind.C;
    if (CPP_EXTENSIONS.contains(extension) || isStlLikeHeader()) return OCLanguageKind.CPP;
    return XcodeMetaData.getInstance(getProject()).getProjectKind();
  }

  public boolean isHeader() {
    String extension = FileUtil.getExtension(getName());
    return HEADER_EXTENSIONS.contains(extension) || extension.isEmpty();
  }

  public boolean isCpp() {
    return getKind().isCpp();
  }

  public boolean isStlLikeHeader() {
    return FileUtil.getExtension(getName()).isEmpty();
  }

  public boolean isPragmaOnce() {
    return PRAGMA_ONCE.matcher(getViewProvider().getContents()).find();
  }

  @Nullable
  public OCFile getAssociatedFile() {
    VirtualFile file = getVirtualFile();
    VirtualFile dir = file != null ? file.getParent() : null;
    if (dir == null) return null;
    String name = FileUtil.getNameWithoutExtension(file.getName());
    Set<String> extensions = isHeader() ? new HashSet<String>(Arrays.asList("m", "mm", "c", "cpp", "cc", "cxx")) : HEADER_EXTENSIONS;
    for (String extension : extensions) {
      VirtualFile other = dir.findChild(name + "." + extension);
      PsiFile psi = other != null ? getManager().findFile(other) : null;
      if (psi instanceof OCFile) return (OCFile)psi;
    }
    return null;
  }

  @Nullable
  public FileSymbolTable getSymbolTable() {
    return mySymbolTable;
  }

  public void setSymbolTable(@Nullable FileSymbolTable table) {
    mySymbolTable = table;
  }

  /**
   * True once the file was parsed and its symbol table built.
   */
  public boolean isContentsLoaded() {
    return mySymbolTable != null;
  }

  public boolean processSymbols(@NotNull Processor<OCSymbol> processor, @Nullable String name) {
    InclusionContext context = InclusionContext.initialForFile(this);
    FileSymbolTable table = FileSymbolTable.forFile(this, context);
    return table == null || table.processSymbols(processor, name, null, context);
  }

  @Override
  public String toString() {
    return "OCFile:" + getName();
  }
}
