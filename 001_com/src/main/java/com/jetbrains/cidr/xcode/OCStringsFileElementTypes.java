package com.jetbrains.cidr.xcode;

import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.objc.lang.OCElementType;

/**
 * The element types of a .strings file's tree: the file, holding one LOCALIZED_STRING for each
 * key = value; pair.
 */
public interface OCStringsFileElementTypes {
  IFileElementType STRINGS_FILE = new IFileElementType("STRINGS_FILE", OCStringsLanguage.getInstance());
  OCElementType LOCALIZED_STRING = new OCElementType("LOCALIZED_STRING");
}
