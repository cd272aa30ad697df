package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Parses a whole file, the bodies of functions and methods included; the builder's lexer must be
 * an OCPreprocessingLexer.
 */
public class OCParser implements PsiParser {
  @NotNull
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    // A new OCParsing is made for each call, so no parser state carries over between files.
    return new OCParsing(builder, root, true, builder.getProject()).parse();
  }
}
