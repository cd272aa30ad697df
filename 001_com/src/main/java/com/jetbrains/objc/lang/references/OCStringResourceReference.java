/*
 * Resolves a localized-string key to its entry in the project's .strings files of one table, and
 * offers the keys of those files as completion variants. getTables() collects the files by name.
 * resolve() and getLookupElements() both walk that list in project order.
 */
package com.jetbrains.objc.lang.references;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCLocalizedString;
import com.jetbrains.objc.psi.OCStringsFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * From a localized string's key to its entry in the project's .strings tables of the table name
 * ("Localizable" when none is given).
 */
public class OCStringResourceReference extends PsiReferenceBase<PsiElement> implements OCResourceReference {
  /**
   * The table name without its extension. The default "Localizable" means the files looked at are
   * those named Localizable.strings.
   */
  private final String myTable;

  public OCStringResourceReference(@NotNull PsiElement element, @Nullable String table) {
    // Not soft, unlike the file resource reference, so an unknown key counts as an unresolved
    // reference.
    super(element, false);
    myTable = table != null ? table : "Localizable";
  }

  private List<OCStringsFile> getTables() {
    List<OCStringsFile> result = new ArrayList<OCStringsFile>();
    PsiManager manager = PsiManager.getInstance(myElement.getProject());
    for (VirtualFile file : XcodeMetaData.getInstance(myElement.getProject()).getProjectFiles()) {
      // Matched by file name only, so every file of that name anywhere in the project counts as a
      // table.
      if (!file.getName().equals(myTable + ".strings")) continue;
      PsiFile psiFile = manager.findFile(file);
      // A file whose PSI is not an OCStringsFile is skipped.
      if (psiFile instanceof OCStringsFile) result.add((OCStringsFile)psiFile);
    }
    return result;
  }

  @Nullable
  public PsiElement resolve() {
    // the key's literal: the element, or the one holding it (a literal's token in a macro's argument)
    String key = OCElementUtil.getStringLiteral(PsiTreeUtil.getParentOfType(myElement, OCLiteralExpression.class, false));
    if (key == null) return null;
    // The first table holding the key gives the result, so with several same-named files the
    // earliest in project order wins.
    for (OCStringsFile table : getTables()) {
      OCLocalizedString pair = table.findStringPair(key);
      if (pair != null) return pair;
    }
    return null;
  }

  @NotNull
  public List<LookupElement> getLookupElements(boolean adapter) {
    List<LookupElement> result = new ArrayList<LookupElement>();
    for (OCStringsFile table : getTables()) {
      // Keys are not deduplicated, so a key present in two tables is offered twice.
      for (OCLocalizedString pair : table.getStringPairs()) result.add(LookupElementBuilder.create(pair.getKey()));
    }
    return result;
  }
}
