package com.jetbrains.objc.refactoring;

import com.intellij.util.CommonProcessors;
import com.jetbrains.cidr.actions.quickfixes.OCChangeTextIntentionAction;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;

/**
 * Names written into code where they must resolve to a given symbol.
 */
public class OCChangeContextUtil {
  private OCChangeContextUtil() {
  }

  /**
   * Writes at the reference the shortest name that resolves there to the symbol: its plain name
   * when that finds it, its qualified name otherwise.
   */
  public static void setShortestPossibleName(@NotNull OCQualifiedName qualifiedName, @NotNull OCReferenceElement reference,
                                             @NotNull OCSymbol symbol) {
    String name = qualifiedName.getName();
    if (name != null) {
      CommonProcessors.CollectProcessor<OCSymbol> found = new CommonProcessors.CollectProcessor<OCSymbol>();
      OCResolveUtil.processGlobalSymbols(name, reference, found);
      if (found.getResults().contains(symbol)) name = null;
    }
    String text = name == null ? qualifiedName.getName() : qualifiedName.toString();
    if (text == null || text.equals(reference.getText())) return;
    OCChangeTextIntentionAction.replaceText(reference.getContainingFile(), reference.getTextRange().getStartOffset(),
                                            reference.getTextRange().getEndOffset(), text);
  }
}
