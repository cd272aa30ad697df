package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Changes the declared type of a variable, parameter, property, or the return type of a function or
 * method, to the given type: the type part of its declaration is written anew.
 */
public class OCChangeTypeIntentionAction extends OCQuickFix {
  protected final OCSymbol mySymbol;
  protected final OCType myType;
  @Nullable private final String mySubject;

  /**
   * The flag-less form leaves the subject null, so the text names the symbol itself.
   */
  public OCChangeTypeIntentionAction(@NotNull OCSymbol symbol, @NotNull OCType type) {
    this(symbol, type, (String)null);
  }

  /** With an ARC-qualified pointer the type is written with its qualifiers (as it is written anyway). */
  public OCChangeTypeIntentionAction(@NotNull OCSymbol symbol, @NotNull OCType type, boolean withQualifiers) {
    this(symbol, type, (String)null);
  }

  public OCChangeTypeIntentionAction(@NotNull OCSymbol symbol, @NotNull OCType type, @Nullable String subject) {
    mySymbol = symbol;
    myType = type;
    mySubject = subject;
  }

  /**
   * The fix that makes the expression of the type: changes the declared type of the variable it
   * names, or the return type of the function or method it calls; null when it names none.
   */
  @Nullable
  public static IntentionAction getAction(@Nullable OCExpression expression, @NotNull OCType type) {
    while (expression instanceof OCParenthesizedExpression) expression = ((OCParenthesizedExpression)expression).getOperand();
    OCSymbol symbol = null;
    // Parentheses are already stripped. A reference gives the symbol it resolves to. A call gives
    // the symbol its callee names, whose return type is then changed.
    if (expression instanceof OCReferenceExpression) symbol = ((OCReferenceExpression)expression).resolveToSymbol();
    else if (expression instanceof OCCallExpression && ((OCCallExpression)expression).getFunctionReferenceExpression() instanceof OCReferenceExpression) {
      symbol = ((OCReferenceExpression)((OCCallExpression)expression).getFunctionReferenceExpression()).resolveToSymbol();
    }
    // A symbol outside the project, or nothing resolved, gets no fix.
    return symbol == null || !OCCodeInsightUtil.isInProject(symbol) ? null : new OCChangeTypeIntentionAction(symbol, type);
  }

  @Override
  protected String getTextInternal() {
    // The text reads "Change type of <subject> to '<type>'". A given subject wins over the
    // symbol's own name with kind.
    String what = mySubject != null ? mySubject : mySymbol.getNameWithKindLowercase();
    return "Change type of " + what + " to '" + myType.getName() + "'";
  }

  @NotNull
  public String getFamilyName() {
    return "Change type";
  }

  @Override
  protected boolean isAvailable() {
    // Offered only while the declaration can still be found and has a type element.
    return findTypeElement(mySymbol) != null;
  }

  @Override
  protected void invoke(PsiFile file) {
    OCTypeElement typeElement = findTypeElement(mySymbol);
    if (typeElement == null) return;
    // A pointer's star goes next to the name after it, as "char *count".
    String text = typeElement.getContainingFile().getText();
    int end = typeElement.getTextRange().getEndOffset();
    // With a pointer type, spaces after the old type fall into the replaced range. For "int count"
    // changed to "char *", the range grows from "int" over one space, giving "char *count" rather
    // than "char * count".
    if (myType.getName().endsWith("*")) {
      while (end < text.length() && text.charAt(end) == ' ') end++;
    }
    OCChangeTextIntentionAction.replaceText(typeElement.getContainingFile(), typeElement.getTextRange().getStartOffset(), end,
                                            myType.getName());
  }

  /** The type part of the symbol's declaration: the first type element around or before its name. */
  @Nullable
  public static OCTypeElement findTypeElement(@NotNull OCSymbol symbol) {
    PsiElement definition = symbol.locateDefinition();
    if (definition == null) return null;
    // Walks up from the definition to just below the file. A type element found at any level that
    // starts after the name is passed over and the search goes one level up. Reaching the file
    // gives null.
    for (PsiElement element = definition; element != null && !(element instanceof PsiFile); element = element.getParent()) {
      OCTypeElement typeElement = PsiTreeUtil.findChildOfType(element, OCTypeElement.class);
      if (typeElement != null && typeElement.getTextRange().getStartOffset() <= definition.getTextRange().getStartOffset()) {
        return typeElement;
      }
    }
    return null;
  }
}
