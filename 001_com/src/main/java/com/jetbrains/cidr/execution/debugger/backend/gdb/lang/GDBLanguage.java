package com.jetbrains.cidr.execution.debugger.backend.gdb.lang;

import com.intellij.lang.Language;

/**
 * What is typed in the debug console: debugger commands.
 */
public class GDBLanguage extends Language {
  public static final GDBLanguage INSTANCE = new GDBLanguage();

  private GDBLanguage() {
    // "GDB" is the language ID, which must be unique among registered languages.
    super("GDB");
  }
}
