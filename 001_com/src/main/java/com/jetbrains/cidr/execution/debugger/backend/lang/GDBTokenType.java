/*
 * Defines the four token kinds the console lexer produces and the root node types of the GDB and
 * LLDB console trees.
 */
package com.jetbrains.cidr.execution.debugger.backend.lang;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.cidr.execution.debugger.backend.gdb.lang.GDBLanguage;
import com.jetbrains.cidr.execution.debugger.backend.lldb.lang.LLDBLanguage;

/**
 * The tokens of a debugger console line, and the roots of its trees.
 */
public class GDBTokenType extends IElementType {
  public static final GDBTokenType WORD = new GDBTokenType("WORD");
  public static final GDBTokenType NUMBER = new GDBTokenType("NUMBER");
  public static final GDBTokenType STRING = new GDBTokenType("STRING");
  public static final GDBTokenType SYMBOL = new GDBTokenType("SYMBOL");
  public static final IFileElementType GDB_FILE = new IFileElementType("GDB_FILE", GDBLanguage.INSTANCE);
  public static final IFileElementType LLDB_FILE = new IFileElementType("LLDB_FILE", LLDBLanguage.INSTANCE);

  /**
   * Every token type made through this constructor belongs to GDBLanguage; LLDB_FILE is the only
   * element here tied to LLDBLanguage.
   */
  public GDBTokenType(String debugName) {
    super(debugName, GDBLanguage.INSTANCE);
  }
}
