package com.jetbrains.objc.lang.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCMacroCall;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.symbols.OCMacroSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives a string literal passed to one argument of a resource-loading message, e.g. the
 * "imageNamed:" argument of UIImage, a reference to the resource it names.
 */
public abstract class OCResourceCompletionProvider extends PsiReferenceProvider {
  private final String myClassName;
  private final String myArgumentSelector;

  protected OCResourceCompletionProvider(String className, String argumentSelector) {
    myClassName = className;
    myArgumentSelector = argumentSelector;
  }

  /**
   * The selector part whose argument names the resource, with its colon: "imageNamed:".
   */
  public String getArgumentSelector() {
    return myArgumentSelector;
  }

  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    // Only an expression that is this provider's argument gets a reference, and the reference sits
    // on the expression itself.
    OCResourceReference reference = element instanceof OCExpression && isArgumentOfMessage(element) ? createReference((OCExpression)element, null) : null;
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  /**
   * The element is the argument of this provider's selector part in a message whose receiver, when
   * its type is known, is of this provider's class.
   */
  private boolean isArgumentOfMessage(PsiElement element) {
    // false lets the element itself count as the argument.
    OCMessageArgument argument = PsiTreeUtil.getParentOfType(element, OCMessageArgument.class, false);
    // The part's selector name includes its colon, so it is compared with a selector such as
    // "imageNamed:" as given.
    if (argument == null || !myArgumentSelector.equals(argument.getArgumentSelector().getSelectorName())) return false;
    OCSendMessageExpression message = PsiTreeUtil.getParentOfType(argument, OCSendMessageExpression.class);
    // A message with no receiver expression, or a receiver with no type context, leaves the
    // receiver unknown.
    OCObjectTypeContext receiver = message == null || message.getReceiverExpression() == null ? null : message.getReceiverExpression().getTypeContext();
    // An unknown receiver is accepted, so the selector alone decides whenever the receiver's type
    // is not known.
    return receiver == null || myClassName.equals(receiver.getType().getClassName());
  }

  /**
   * The reference of a string literal passed to a macro whose expansion sends this provider's
   * message, as NSLocalizedString(@"key", comment) does; null for another macro.
   */
  @Nullable
  public OCResourceReference getReferenceByCall(@NotNull OCMacroCall call, @NotNull PsiElement literal) {
    OCMacroSymbol macro = call.resolveToSymbol();
    String expansion = macro == null ? null : macro.getSubstitution();
    // The macro qualifies when its substitution contains the selector anywhere. A macro with no
    // symbol or no substitution gives null.
    if (expansion == null || !expansion.contains(myArgumentSelector)) return null;
    // false lets the literal itself be the expression. The reference is placed on the literal, not
    // on the expression.
    OCExpression expression = PsiTreeUtil.getParentOfType(literal, OCExpression.class, false);
    return expression == null ? null : createReference(expression, literal);
  }

  /**
   * The reference of the expression, on the element given or else on the expression itself.
   */
  @Nullable
  protected abstract OCResourceReference createReference(OCExpression expression, @Nullable PsiElement referenceElement);
}
