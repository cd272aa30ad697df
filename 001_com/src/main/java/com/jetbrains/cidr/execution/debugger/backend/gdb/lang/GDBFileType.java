/*
 * A single file type binding the GDB language to console text: named GDB, with no default
 * extension and no icon; the private constructor keeps INSTANCE the only one.
 */
package com.jetbrains.cidr.execution.debugger.backend.gdb.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/**
 * The text typed in a GDB session's console.
 */
public class GDBFileType extends LanguageFileType {
  public static final GDBFileType INSTANCE = new GDBFileType();

  private GDBFileType() {
    super(GDBLanguage.INSTANCE);
  }

  public String getName() {
    return "GDB";
  }

  public String getDescription() {
    return "GDB console";
  }

  public String getDefaultExtension() {
    return "";
  }

  public Icon getIcon() {
    return null;
  }
}
