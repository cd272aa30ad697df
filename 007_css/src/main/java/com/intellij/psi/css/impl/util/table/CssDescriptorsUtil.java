package com.intellij.psi.css.impl.util.table;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementDescriptorProvider;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers around the property descriptors.
 */
public class CssDescriptorsUtil {
  private CssDescriptorsUtil() {
  }

  /** The property name as the table knows it: lower case, without the "*" and "_" browser hacks. */
  @NotNull
  public static String getCannonicalPropertyName(@NotNull CssDeclaration declaration) {
    String name = declaration.getPropertyName().toLowerCase();
    while (name.startsWith("*") || name.startsWith("_")) name = name.substring(1).trim();
    return name;
  }

  /** The registered descriptor provider for the element's language, or null for plain CSS. */
  @Nullable
  public static CssElementDescriptorProvider findDescriptorProvider(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    // An element outside any file falls back to its own language.
    Language language = file == null ? element.getLanguage() : file.getLanguage();
    for (CssElementDescriptorProvider provider : CssElementDescriptorProvider.EP_NAME.getExtensions()) {
      // The first provider that lists the language wins, so extension order decides when two
      // providers claim it.
      if (Arrays.asList(provider.getSupportedLanguages()).contains(language)) return provider;
    }
    return null;
  }
}
