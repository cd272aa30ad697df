/*
 * Symbol for a key in a localized strings file; processSameSymbols collects the entry with the
 * same key from every project strings file that shares this file's name.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Processor;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.psi.OCLocalizedString;
import com.jetbrains.objc.psi.OCStringsFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCLocalizedStringSymbol extends OCSymbol<OCLocalizedString> {

  public OCLocalizedStringSymbol(@Nullable Project project,
                                 @Nullable VirtualFile file,
                                 int startOffset,
                                 @Nullable String name,
                                 @NotNull List<String> allAttributes) {
    super(project, file, startOffset, name, allAttributes);
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.LOCALIZED_STRING;
  }

  @Override
  public boolean processSameSymbols(Processor<OCSymbol> processor) {
    // Only project files whose name equals this symbol's file name are considered, for example
    // files of that name in other directories.
    for (VirtualFile file : XcodeMetaData.getInstance(myProject).getProjectFiles()) {
      if (file.getName().equals(myFile.getName())) {
        PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
        // Files that are not strings files are skipped, as are files lacking the key or whose pair
        // has no symbol.
        if (psiFile instanceof OCStringsFile) {
          OCLocalizedString pair = ((OCStringsFile)psiFile).findStringPair(myName);
          OCLocalizedStringSymbol symbol = pair != null ? pair.getSymbol() : null;
          // Returns false as soon as the processor asks to stop; true means every match was passed
          // on.
          if (symbol != null && !processor.process(symbol)) return false;
        }
      }
    }
    return true;
  }
}
