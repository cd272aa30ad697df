/*
 * Defines the LLDB debugger-console language as a dialect whose base language is GDB, exposed
 * through one shared singleton instance.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb.lang;

import com.intellij.lang.Language;
import com.jetbrains.cidr.execution.debugger.backend.gdb.lang.GDBLanguage;

public class LLDBLanguage extends Language {
  public static final LLDBLanguage INSTANCE = new LLDBLanguage();

  public LLDBLanguage() {
    super(GDBLanguage.INSTANCE, "LLDB");
  }
}
