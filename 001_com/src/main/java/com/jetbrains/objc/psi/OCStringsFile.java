package com.jetbrains.objc.psi;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A .strings table: the key = value; pairs of one localization.
 */
public interface OCStringsFile extends PsiFile {
  /**
   * Never null; a table without pairs gives an empty array.
   */
  @NotNull
  OCLocalizedString[] getStringPairs();

  /**
   * The pair with this key; null when the table has no such key.
   */
  @Nullable
  OCLocalizedString findStringPair(String key);

  /**
   * The name of the localization the table belongs to, e.g. "en.lproj/Localizable.strings".
   */
  String getLocalizationName();
}
