package com.jetbrains.cidr.xcode;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

/**
 * The element types of a .strings file's tree: the file, holding one LOCALIZED_STRING for each
 * key = value; pair. Both are of the Strings language, whose parser definition makes their PSI.
 */
public interface OCStringsFileElementTypes {
  /**
   * Built when the interface is first loaded, which also creates the Strings language instance.
   */
  IFileElementType STRINGS_FILE = new IFileElementType("STRINGS_FILE", OCStringsLanguage.getInstance());
  /**
   * One of these per key = value; pair, as a child of the STRINGS_FILE element.
   */
  IElementType LOCALIZED_STRING = new IElementType("LOCALIZED_STRING", OCStringsLanguage.getInstance());
}
