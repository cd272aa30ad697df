package com.jetbrains.objc.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCMacroCall;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the text of an element of a macro's expansion was written: within an argument of the
 * macro call (the elements from start to end of that argument), or, when it came from the macro's
 * body, the whole call.
 */
public class OCMacroRange {
  @NotNull private final OCMacroCall myMacroCall;
  @Nullable private final PsiElement myStart;
  /**
   * Both start and end must be set for the range to map to an argument. Either one alone counts as
   * the macro's body.
   */
  @Nullable private final PsiElement myEnd;

  /**
   * For an element that came from the macro's body.
   */
  public OCMacroRange(@NotNull OCMacroCall macroCall) {
    this(macroCall, null, null);
  }

  public OCMacroRange(@NotNull OCMacroCall macroCall, @Nullable PsiElement start, @Nullable PsiElement end) {
    myMacroCall = macroCall;
    myStart = start;
    myEnd = end;
  }

  @NotNull
  public OCMacroCall getMacroCall() {
    return myMacroCall;
  }

  public boolean mapsToArguments() {
    return myStart != null && myEnd != null;
  }

  /**
   * The text of the argument the element came from; null when it came from the macro's body.
   */
  @Nullable
  public TextRange getArgumentRange() {
    if (!mapsToArguments()) return null;
    // Runs from the start of the first element to the end of the last. A start at 10..12 and an
    // end at 14..17 give 10..17.
    return new TextRange(myStart.getTextRange().getStartOffset(), myEnd.getTextRange().getEndOffset());
  }

  /**
   * The argument's text, or the whole call's.
   */
  @NotNull
  public TextRange getTextRange() {
    TextRange argumentRange = getArgumentRange();
    return argumentRange != null ? argumentRange : myMacroCall.getTextRange();
  }

  public int getStartOffset() {
    return getTextRange().getStartOffset();
  }
}
