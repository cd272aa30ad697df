package com.jetbrains.objc.psi.impl;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.ResolveResult;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCPolyVariantReference;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selector of a message, "[shape scaleBy:2 times:3]": it refers to the methods that may answer
 * the message (its probable responders), the one the receiver tells or else each with the selector.
 * Its range is the name of one selector part (of the keyword at its index).
 */
public class OCMessageReference implements OCPolyVariantReference<OCMethodSymbol> {
  private final OCSendMessageExpression myMessage;
  private final int myPart;

  public OCMessageReference(@NotNull OCSendMessageExpression message, int part) {
    myMessage = message;
    myPart = part;
  }

  public OCSendMessageExpression getElement() {
    return myMessage;
  }

  public TextRange getRangeInElement() {
    List<OCMessageArgument> arguments = myMessage.getArguments();
    // A part past the last argument, or a part written without a name, gives an empty range at the
    // message's start.
    PsiElement name = arguments.size() <= myPart ? null : arguments.get(myPart).getArgumentSelector().getSelectorIdentifier();
    if (name == null) return new TextRange(0, 0);
    // Made relative to the message's start, as a reference's range must be.
    return name.getTextRange().shiftRight(-myMessage.getTextRange().getStartOffset());
  }

  @Nullable
  public OCMethodSymbol resolveToSymbol() {
    OCSendMessageExpression.ProbableResponders responders = myMessage.getProbableResponders();
    // The responder the message pins down wins, then the receiver's own lookup. Only when both
    // fail must all responders agree.
    OCMethodSymbol known = responders.getKnownResponder();
    if (known != null) return known;
    OCMethodSymbol declared = resolveOnReceiver();
    if (declared != null) return declared;
    // a method declared in an interface and defined in its implementation is one responder
    OCMethodSymbol result = null;
    for (OCMethodSymbol each : responders.getAllResponders()) {
      OCMethodSymbol declaration = each.isDefinition() && each.getAssociatedSymbol() != null ? each.getAssociatedSymbol() : each;
      // Two different declarations make it ambiguous: null. No responders at all also give null.
      if (result != null && !result.equals(declaration)) return null;
      result = declaration;
    }
    return result;
  }

  /**
   * The method the receiver's class, its superclasses or protocols declare for the selector, as the
   * compiler finds it (a method a subclass overrides without declaring it again is the superclass's
   * declaration); else one the class defines without declaring it; null when the receiver's type is
   * not known.
   */
  @Nullable
  private OCMethodSymbol resolveOnReceiver() {
    final OCObjectTypeContext context = myMessage.getReceiverContext();
    if (context == null) return null;
    final Ref<OCMethodSymbol> result = Ref.create(null);
    context.getType().processMembers(myMessage.getMessageSelector(), OCMethodSymbol.class, new Processor<OCMethodSymbol>() {
      public boolean process(OCMethodSymbol method) {
        // A method of the wrong kind for the receiver, class or instance, is passed over.
        if (!context.fitsStaticness(method)) return true;
        // A definition is kept only until a declaration turns up. A declaration replaces it, and
        // returning false ends the search.
        if (result.isNull() || !method.isDefinition()) result.set(method);
        return method.isDefinition();
      }
    }, true, true);
    return result.get();
  }

  @Nullable
  public PsiElement resolve() {
    OCMethodSymbol symbol = resolveToSymbol();
    // Null when no method resolves or its element cannot be located.
    return symbol == null ? null : symbol.locateDefinition();
  }

  @NotNull
  public List<OCMethodSymbol> resolveToSymbols() {
    // A copy, so callers may change the list.
    return new ArrayList<OCMethodSymbol>(myMessage.getProbableResponders().getAllResponders());
  }

  public ResolveResult[] multiResolve(boolean incompleteCode) {
    List<ResolveResult> result = new ArrayList<ResolveResult>();
    // Responders whose element cannot be located are left out.
    for (OCMethodSymbol each : myMessage.getProbableResponders().getAllResponders()) {
      PsiElement method = each.locateDefinition();
      if (method != null) result.add(new PsiElementResolveResult(method));
    }
    return result.toArray(new ResolveResult[result.size()]);
  }

  public String getCanonicalText() {
    return myMessage.getMessageSelector();
  }

  /** A method of the message's selector that is one of its responders, as declared or as defined. */
  public boolean isReferenceTo(PsiElement element) {
    // A method with another selector is ruled out before its symbol is looked up.
    if (!(element instanceof OCMethod) || !Comparing.equal(((OCMethod)element).getSelector(), myMessage.getMessageSelector())) return false;
    OCMethodSymbol symbol = ((OCMethod)element).getSymbol();
    if (symbol == null) return false;
    for (OCMethodSymbol each : myMessage.getProbableResponders().getAllResponders()) {
      // Matches a responder itself, or the symbol a responder is associated with, as a declaration
      // for a defined responder.
      if (each.equals(symbol) || symbol.equals(each.getAssociatedSymbol())) return true;
    }
    return false;
  }

  public boolean isSoft() {
    return false;
  }
}
