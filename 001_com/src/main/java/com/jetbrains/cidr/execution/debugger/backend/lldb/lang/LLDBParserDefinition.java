/*
 * Wires the LLDB language into the platform's parsing pipeline: input is tokenized by the GDB
 * lexer, then parsed by LLDBParser into a tree rooted at an LLDB file element type, while the
 * language and file type are supplied through the base class's protected hooks.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb.lang;

import com.intellij.lang.Language;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.cidr.execution.debugger.backend.lang.DBParserDefinition;
import com.jetbrains.cidr.execution.debugger.backend.lang.GDBTokenType;
import com.jetbrains.cidr.execution.debugger.backend.lang.lexer.GDBLexer;

import org.jetbrains.annotations.NotNull;

public class LLDBParserDefinition extends DBParserDefinition {
  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    // Reuses the GDB lexer, so LLDB input is split into GDB's token set; each call builds a fresh
    // lexer.
    return new GDBLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new LLDBParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    // The root element type is an LLDB-specific constant kept alongside the GDB token types.
    return GDBTokenType.LLDB_FILE;
  }

  @Override
  @NotNull
  protected Language getLanguage() {
    return LLDBLanguage.INSTANCE;
  }

  @Override
  protected LanguageFileType getFileType() {
    return LLDBFileType.INSTANCE;
  }
}
