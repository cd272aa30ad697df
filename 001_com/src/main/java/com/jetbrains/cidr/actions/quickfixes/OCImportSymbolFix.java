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

  /**
   * Imports the header of the project that declares the name of the place (a reference element),
   * found among the symbols of the group context (all of them when null); with no chooser, the first
   * header found is taken.
   */
  public OCImportSymbolFix(@NotNull PsiElement place, @Nullable com.jetbrains.objc.symbols.OCSymbolGroupContext context, boolean silent) {
    this(place, findHeaderDefinition(place.getText(), place.getProject()));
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
    // Offered while the place is in the code and an import path can be made.
    return myPlace.isValid() && getImportPath() != null;
  }

  /** The header's path as the file imports it: relative to the file's folder. */
  @Nullable
  private String getImportPath() {
    VirtualFile header = mySymbol == null ? null : mySymbol.getContainingFile();
    VirtualFile file = myPlace.getContainingFile().getVirtualFile();
    // No path when there is no symbol, the symbol has no file, the place's file is not on disk or
    // has no folder, or the symbol is declared in the same file.
    if (header == null || file == null || file.getParent() == null || header.equals(file)) return null;
    // Relative to the importing file's folder: from /p/src to /p/include/Foo.h gives
    // "../include/Foo.h".
    String path = FileUtil.getRelativePath(file.getParent().getPath(), header.getPath(), '/');
    // When no relative path can be made, the header's bare name is used, as "Foo.h".
    return path != null ? path : header.getName();
  }

  @Override
  protected void invoke(PsiFile file) {
    String path = getImportPath();
    if (path == null) return;
    PsiFile target = myPlace.getContainingFile();
    ASTNode fileNode = target.getNode();
    // The anchor starts at the first node, and each #import moves it to the node after that
    // import. The new import goes right after the last one, or first in the file when there is
    // none. A null anchor, after an import that ends the file, appends.
    ASTNode anchor = fileNode.getFirstChildNode();
    for (ASTNode child = anchor; child != null; child = child.getTreeNext()) {
      if (child.getElementType() == OCElementTypes.IMPORT_DIRECTIVE) anchor = child.getTreeNext();
    }
    fileNode.addChild(OCElementFactory.importDirectiveFromText(path, target).getNode(), anchor);
  }

  /** The definition of the name in a header of the project: what an import of that header declares. */
  @Nullable
  public static OCSymbol findHeaderDefinition(@NotNull String name, @NotNull com.intellij.openapi.project.Project project) {
    com.intellij.util.CommonProcessors.FindFirstProcessor<OCSymbol> processor = new com.intellij.util.CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol symbol) {
        VirtualFile file = symbol.getContainingFile();
        // Only real definitions, not predefinitions, in files with a header extension count. The
        // first one found wins.
        return !symbol.isPredefinition() && file != null && com.jetbrains.objc.psi.impl.OCFileImpl.HEADER_EXTENSIONS.contains(file.getExtension());
      }
    };
    com.jetbrains.objc.symbols.FileSymbolTable.processTopLevelSymbols(project, processor, name);
    return processor.getFoundValue();
  }

  /**
   * Imports into the element's file the headers that declare the names it uses and the file does
   * not see yet.
   */
  public static void fixAllSymbolsRecursively(@NotNull PsiElement element) {
    for (com.jetbrains.objc.psi.OCReferenceElement each : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(element, com.jetbrains.objc.psi.OCReferenceElement.class)) {
      String name = each.getCanonicalText();
      // The processor stops, and the call returns false, once the reference already sees a symbol
      // of that name; those names are skipped. True means none is visible, so an import is needed.
      if (!com.jetbrains.objc.psi.resolve.OCResolveUtil.processGlobalSymbols(name, each, new com.intellij.util.CommonProcessors.FindFirstProcessor<OCSymbol>())) continue;
      OCSymbol definition = findHeaderDefinition(name, element.getProject());
      OCImportSymbolFix fix = definition == null ? null : new OCImportSymbolFix(each, definition);
      // Each fix is checked against and applied to the reference's own file.
      if (fix != null && fix.isAvailable(element.getProject(), null, each.getContainingFile())) fix.invoke(each.getContainingFile());
    }
  }

  /**
   * Imports the header that declares the name of the symbol (with none, of the reference) at the offset
   * when the file does not see that name yet: after completion has inserted it.
   */
  public static void fixSymbolAtOffset(@Nullable com.intellij.openapi.editor.Editor editor, @NotNull PsiFile file, int offset, @Nullable OCSymbol symbol) {
    com.jetbrains.objc.psi.OCReferenceElement reference =
      com.intellij.psi.util.PsiTreeUtil.getParentOfType(file.findElementAt(offset), com.jetbrains.objc.psi.OCReferenceElement.class, false);
    if (reference == null) return;
    // The given symbol's name wins over the reference's text. A null name means nothing to import.
    String name = symbol != null ? symbol.getName() : reference.getCanonicalText();
    if (name == null || !com.jetbrains.objc.psi.resolve.OCResolveUtil.processGlobalSymbols(name, reference, new com.intellij.util.CommonProcessors.FindFirstProcessor<OCSymbol>())) return;
    OCSymbol definition = findHeaderDefinition(name, file.getProject());
    OCImportSymbolFix fix = definition == null ? null : new OCImportSymbolFix(reference, definition);
    if (fix != null && fix.isAvailable(file.getProject(), editor, file)) fix.invoke(file);
  }

  /** The same for the name of the reference at the offset. */
  public static void fixAtOffset(@Nullable com.intellij.openapi.editor.Editor editor, @NotNull PsiFile file, int offset, @Nullable OCSymbol symbol) {
    fixSymbolAtOffset(editor, file, offset, symbol);
  }
}
