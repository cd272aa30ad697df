package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Imports the header that declares a symbol into the file of the place that needs it: an #import
 * of the header's path relative to the file goes after the file's last #import, or first in the
 * file when it has none.
 */
public class OCImportSymbolFix extends OCQuickFix {
  private final PsiElement myPlace;
  @Nullable private final OCSymbol mySymbol;

  public OCImportSymbolFix(@NotNull PsiElement place, @Nullable OCSymbol symbol) {
    myPlace = place;
    mySymbol = symbol;
  }

  @Override
  protected String getTextInternal() {
    return "Import '" + getImportPath() + "'";
  }

  @NotNull
  public String getFamilyName() {
    return "Import symbol";
  }

  @Override
  public boolean isAvailable(@NotNull com.intellij.openapi.project.Project project, com.intellij.openapi.editor.Editor editor, PsiFile file) {
    return myPlace.isValid() && getImportPath() != null;
  }

  /** The header's path as the file imports it: relative to the file's folder. */
  @Nullable
  private String getImportPath() {
    VirtualFile header = mySymbol == null ? null : mySymbol.getContainingFile();
    VirtualFile file = myPlace.getContainingFile().getVirtualFile();
    if (header == null || file == null || file.getParent() == null || header.equals(file)) return null;
    String path = FileUtil.getRelativePath(file.getParent().getPath(), header.getPath(), '/');
    return path != null ? path : header.getName();
  }

  @Override
  protected void invoke(PsiFile file) {
    String path = getImportPath();
    if (path == null) return;
    PsiFile target = myPlace.getContainingFile();
    ASTNode fileNode = target.getNode();
    ASTNode anchor = fileNode.getFirstChildNode();
    for (ASTNode child = anchor; child != null; child = child.getTreeNext()) {
      if (child.getElementType() == OCElementTypes.IMPORT_DIRECTIVE) anchor = child.getTreeNext();
    }
    fileNode.addChild(OCElementFactory.importDirectiveFromText(path, target).getNode(), anchor);
  }

  /**
   * Imports, into the element's file, the project headers that declare the names the element and
   * its children use and the file does not know.
   */
  public static void fixAllSymbolsRecursively(@NotNull PsiElement element) {
    java.util.List<com.jetbrains.objc.psi.OCReferenceElement> references = new java.util.ArrayList<com.jetbrains.objc.psi.OCReferenceElement>(
      com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(element, com.jetbrains.objc.psi.OCReferenceElement.class));
    if (element instanceof com.jetbrains.objc.psi.OCReferenceElement) references.add((com.jetbrains.objc.psi.OCReferenceElement)element);
    for (com.jetbrains.objc.psi.OCReferenceElement reference : references) {
      String name = reference.getCanonicalText();
      if (!com.jetbrains.objc.psi.resolve.OCResolveUtil.processGlobalSymbols(name, reference, new com.intellij.util.CommonProcessors.FindFirstProcessor<OCSymbol>())) continue;
      com.intellij.util.CommonProcessors.FindFirstProcessor<OCSymbol> header = new com.intellij.util.CommonProcessors.FindFirstProcessor<OCSymbol>() {
        @Override
        protected boolean accept(OCSymbol symbol) {
          VirtualFile file = symbol.getContainingFile();
          return !symbol.isPredefinition() && file != null && com.jetbrains.objc.psi.impl.OCFileImpl.HEADER_EXTENSIONS.contains(file.getExtension());
        }
      };
      com.jetbrains.objc.symbols.FileSymbolTable.processTopLevelSymbols(reference.getProject(), header, name);
      if (header.getFoundValue() != null) new OCImportSymbolFix(reference, header.getFoundValue()).invoke(reference.getContainingFile());
    }
  }
}
