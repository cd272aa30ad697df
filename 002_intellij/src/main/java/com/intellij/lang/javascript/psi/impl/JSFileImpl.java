/*
 * Root of a JavaScript file. Its top-level statements are the direct source-element children, and
 * visitors are routed to the file-level visit methods.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

public class JSFileImpl extends PsiFileBase implements JSFile {
  public JSFileImpl(FileViewProvider viewProvider) {
    // The language is taken from the JavaScript file type, which getFileType also returns.
    super(viewProvider, JavaScriptSupportLoader.JAVASCRIPT.getLanguage());
  }

  public JSSourceElement[] getStatements() {
    List<JSSourceElement> result = new ArrayList<JSSourceElement>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSSourceElement) result.add((JSSourceElement)child);
    }
    // An empty file gives an empty array.
    return result.toArray(new JSSourceElement[result.size()]);
  }

  public void accept(PsiElementVisitor visitor) {
    // JavaScript visitors get visitJSFile; other visitors get the generic visitFile, not
    // visitElement as in the element base class.
    if (visitor instanceof JSElementVisitor) ((JSElementVisitor)visitor).visitJSFile(this);
    else visitor.visitFile(this);
  }

  public FileType getFileType() {
    return JavaScriptSupportLoader.JAVASCRIPT;
  }
}
