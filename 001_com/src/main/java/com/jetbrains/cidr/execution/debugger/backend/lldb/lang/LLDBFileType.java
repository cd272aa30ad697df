/*
 * A single shared file type for the text of LLDB's console, bound to LLDBLanguage; the private
 * constructor keeps INSTANCE the only object, with an empty default extension and no icon.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/**
 * The text typed in an LLDB session's console.
 */
public class LLDBFileType extends LanguageFileType {
  public static final LLDBFileType INSTANCE = new LLDBFileType();

  private LLDBFileType() {
    super(LLDBLanguage.INSTANCE);
  }

  public String getName() {
    return "LLDB";
  }

  public String getDescription() {
    return "LLDB console";
  }

  public String getDefaultExtension() {
    return "";
  }

  public Icon getIcon() {
    return null;
  }
}
