package com.jetbrains.objc.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The symbols other checks found used where the unused-code inspections' name search cannot see
 * it, as the definition of a class a forward declaration names: these are never reported. It
 * reports nothing itself: each unused-code inspection reports its kind of declaration.
 */
public class OCGlobalUnusedInspection extends OCInspection {
  /**
   * Weak keys let a symbol no longer referenced elsewhere drop out; the synchronized wrapper
   * serializes marks and lookups from concurrent checks.
   */
  private static final Set<OCSymbol> ourUsedSymbols = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<OCSymbol, Boolean>()));

  public static void markSymbolAsUsed(@NotNull OCSymbol symbol) {
    ourUsedSymbols.add(symbol);
  }

  public static boolean isMarkedAsUsed(@NotNull OCSymbol symbol) {
    return ourUsedSymbols.contains(symbol);
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Empty: this inspection never reports, it only holds the marks.
    return new PsiElementVisitor() {
    };
  }
}
