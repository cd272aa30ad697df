/*
 * PSI node for an import or include directive. The imported file is found by matching the
 * directive's start offset with the offset each include symbol of the file's symbol table
 * recorded. Each call looks the table up again. getImportedFile maps that file to PSI.
 * getReferences exposes the quoted or bracketed path as a reference resolving to the same file.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.util.Processor;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCImportDirective;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCIncludeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An #import or #include directive: the file it imports is the target of the include the file's
 * symbol table recorded at the directive.
 */
public class OCImportDirectiveImpl extends OCElementBase implements OCImportDirective {
  public OCImportDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  public VirtualFile getImportedVirtualFile() {
    PsiFile file = getContainingFile();
    if (!(file instanceof OCFile)) return null;
    // Null when the directive is not inside an OCFile or that file has no symbol table.
    FileSymbolTable table = FileSymbolTable.forFile((OCFile)file, InclusionContext.initialForFile((OCFile)file));
    if (table == null) return null;
    final int offset = getTextRange().getStartOffset();
    final Ref<VirtualFile> result = Ref.create(null);
    table.processIncludes(new Processor<OCIncludeSymbol>() {
      public boolean process(OCIncludeSymbol include) {
        // Only the include recorded at this directive's start offset matches, and the first match
        // stops the walk; null when none matches.
        if (include.myOffset != offset) return true;
        result.set(include.getTargetFile());
        return false;
      }
    });
    return result.get();
  }

  @Nullable
  public PsiFile getImportedFile() {
    VirtualFile imported = getImportedVirtualFile();
    // Null when the directive resolves to no file.
    return imported == null ? null : PsiManager.getInstance(getProject()).findFile(imported);
  }

  /** The path between the quotes or angle brackets refers to the file the directive imports. */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    String text = getText();
    // A double quote anywhere takes precedence over '<'. For "#import \"Foo.h\"" the range runs
    // from after the first quote up to the next, covering "Foo.h"; "<stdio.h>" ends at '>'.
    // Offsets are relative to the directive's text.
    int start = text.indexOf('"') >= 0 ? text.indexOf('"') : text.indexOf('<');
    int end = start < 0 ? -1 : text.indexOf(text.charAt(start) == '"' ? '"' : '>', start + 1);
    // An unclosed path or one without delimiters yields no reference.
    if (end < 0) return PsiReference.EMPTY_ARRAY;
    // The final false makes the reference hard rather than soft.
    return new PsiReference[]{new PsiReferenceBase<PsiElement>(this, new TextRange(start + 1, end), false) {
      public PsiElement resolve() {
        return getImportedFile();
      }

      @Override
      public boolean isReferenceTo(PsiElement element) {
        // Only files can be targets, so no other element can match this reference.
        return element instanceof PsiFile && super.isReferenceTo(element);
      }
    }};
  }
}
