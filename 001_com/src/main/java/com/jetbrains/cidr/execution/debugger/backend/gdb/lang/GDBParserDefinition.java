/*
 * Plugs the GDB console into the shared console parser definition: a fresh GDBLexer for each
 * request, GDB_FILE as the root, and a parser that builds no inner structure.
 */
package com.jetbrains.cidr.execution.debugger.backend.gdb.lang;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.cidr.execution.debugger.backend.lang.DBParserDefinition;
import com.jetbrains.cidr.execution.debugger.backend.lang.GDBTokenType;
import com.jetbrains.cidr.execution.debugger.backend.lang.lexer.GDBLexer;

import org.jetbrains.annotations.NotNull;

/**
 * A GDB console line: its tokens, as they come, under the root.
 */
public class GDBParserDefinition extends DBParserDefinition {
  @NotNull
  public Lexer createLexer(Project project) {
    return new GDBLexer();
  }

  public PsiParser createParser(Project project) {
    return new PsiParser() {
      public ASTNode parse(IElementType root, PsiBuilder builder) {
        // One marker spans the whole input: every token is consumed unchanged and done(root)
        // closes the marker, so the tree is the root with the lexer's tokens as flat children; an
        // empty line gives a root with no children.
        PsiBuilder.Marker file = builder.mark();
        while (!builder.eof()) builder.advanceLexer();
        file.done(root);
        return builder.getTreeBuilt();
      }
    };
  }

  public IFileElementType getFileNodeType() {
    return GDBTokenType.GDB_FILE;
  }

  @NotNull
  protected Language getLanguage() {
    return GDBLanguage.INSTANCE;
  }

  protected LanguageFileType getFileType() {
    return GDBFileType.INSTANCE;
  }
}
