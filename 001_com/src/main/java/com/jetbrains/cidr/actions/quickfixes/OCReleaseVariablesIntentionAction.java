/*
 * Builds the text of release calls from the given names and inserts it into the implementation's
 * document with one insertString call. invoke gets the class implementation through the parent
 * symbol's definition and scans its direct children for an instance-method dealloc. From that
 * method it picks the insertion offset and the indentation; without one it builds a whole method
 * and puts it where the declaration places new methods. The symbol list only decides availability,
 * while the names drive both the menu text and the inserted lines.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.actions.generate.OCClassTextActionHandlerBase;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Without ARC: releases the variables in the class's -dealloc, before its [super dealloc] (a
 * -dealloc is added before the implementation's "@end" where it has none).
 */
public class OCReleaseVariablesIntentionAction extends OCQuickFix {
  /**
   * Used only in the one-name text.
   */
  private final OCSymbolKind myKind;
  private final OCClassSymbol myParent;
  private final List<? extends OCSymbol> mySymbols;
  private final List<String> myNames;

  public OCReleaseVariablesIntentionAction(OCSymbolKind kind, OCClassSymbol parent, List<? extends OCSymbol> symbols, List<String> names) {
    myKind = kind;
    myParent = parent;
    mySymbols = symbols;
    myNames = names;
  }

  @Override
  protected String getTextInternal() {
    // With a single name the kind and the quoted name appear, as in Release <kind> 'foo' in
    // dealloc; two or more names give the plural text.
    return myNames.size() == 1 ? "Release " + myKind.getNameLowercase() + " '" + myNames.get(0) + "' in dealloc" : "Release variables in dealloc";
  }

  @NotNull
  public String getFamilyName() {
    return "Release variables";
  }

  @Override
  protected boolean isAvailable() {
    // invoke checks again, because the located definition must also be a class declaration before
    // anything is inserted.
    return !mySymbols.isEmpty() && myParent.getImplementation() != null;
  }

  @Override
  protected void invoke(PsiFile file) {
    final OCImplementationSymbol implementationSymbol = myParent.getImplementation();
    final PsiElement implementation = implementationSymbol == null ? null : implementationSymbol.locateDefinition();
    if (!(implementation instanceof OCClassDeclaration)) return;
    final PsiFile implementationFile = implementation.getContainingFile();
    final String fileText = implementationFile.getText();
    OCMethod dealloc = null;
    for (PsiElement child = implementation.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Requiring the text to start with "-" keeps only an instance method, so a class method
      // +dealloc is skipped; if several match, the last one wins.
      if (child instanceof OCMethod && "dealloc".equals(((OCMethod)child).getSelector()) && child.getText().startsWith("-")) {
        dealloc = (OCMethod)child;
      }
    }
    int offset;
    String indent = "    ";
    final StringBuilder text = new StringBuilder();
    if (dealloc != null) {
      final int superCall = dealloc.getText().indexOf("[super dealloc]");
      // With a [super dealloc] call the offset is the call's start, so the releases come before
      // it; otherwise it is the method text's last character.
      offset = superCall >= 0 ? dealloc.getTextRange().getStartOffset() + superCall : dealloc.getTextRange().getEndOffset() - 1;
      // When there is no newline before the offset, lastIndexOf gives -1 and the line start
      // becomes 0.
      final int lineStart = fileText.lastIndexOf('\n', offset - 1) + 1;
      // If only whitespace precedes the offset on its line, that whitespace becomes the indent and
      // the text goes at the line start, pushing the existing line down; otherwise the text opens
      // with a newline and keeps the four-space indent.
      if (fileText.substring(lineStart, offset).trim().isEmpty()) {
        indent = fileText.substring(lineStart, offset);
        offset = lineStart;
      }
      else {
        text.append('\n');
      }
    }
    else {
      // With no dealloc, a complete method is built and placed at the position the declaration
      // reports for new methods.
      offset = ((OCClassDeclaration)implementation).getMethodsInsertPosition(false, null, 0);
      text.append("- (void)dealloc {\n");
    }
    for (String name : myNames) {
      text.append(indent).append('[').append(name).append(" release];\n");
    }
    // Only a newly built method needs its own super call and closing brace.
    if (dealloc == null) text.append(indent).append("[super dealloc];\n}\n");
    final Document document = PsiDocumentManager.getInstance(implementationFile.getProject()).getDocument(implementationFile);
    // The file's PSI may not have the text the action inserted into the document before this fix.
    offset += OCClassTextActionHandlerBase.shiftOf(document, implementationFile, offset);
    document.insertString(offset, text.toString());
  }
}
