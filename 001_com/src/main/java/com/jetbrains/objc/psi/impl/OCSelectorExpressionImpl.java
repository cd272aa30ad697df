/*
 * Models an Objective-C "@selector(...)" expression. The selector string is built from the
 * identifier and colon tokens between the parentheses. That same string drives the type, the text
 * range, a suggested method declaration and a reference. Each reference resolution calls
 * OCSendMessageExpressionImpl.findMethods afresh over the project's cached symbol tables, so
 * nothing is stored between calls.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCPolyVariantReference;
import com.jetbrains.objc.psi.OCSelectorExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "@selector(part:other:)": a SEL; its reference resolves to the methods of the selector that the
 * project's classes and protocols declare or define.
 */
public class OCSelectorExpressionImpl extends OCExpressionBase implements OCSelectorExpression {
  public OCSelectorExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitSelectorExpression(this);
  }

  /**
   * The type is always a reference type named SEL, whatever the selector, and a new instance is
   * built on each call.
   */
  @NotNull
  @Override
  public OCType getType() {
    return new OCReferenceType("SEL", Collections.<String>emptyList());
  }

  /**
   * The names and colons between the parentheses.
   */
  public List<PsiElement> getSelectorParts() {
    // Only direct children are scanned, in source order, so the parentheses, the keyword and
    // whitespace are left out. COLON2X tokens are kept too, so their text stays in the selector.
    List<PsiElement> parts = new ArrayList<PsiElement>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      Object type = OCElementUtil.getElementType(child);
      if (type == OCTokenTypes.IDENTIFIER || type == OCTokenTypes.COLON || type == OCTokenTypes.COLON2X) parts.add(child);
    }
    return parts;
  }

  @NotNull
  public String getSelector() {
    // The parts' texts are joined with nothing between them, so "@selector( part: other: )" gives
    // "part:other:"; with no parts the result is "".
    StringBuilder selector = new StringBuilder();
    for (PsiElement part : getSelectorParts()) selector.append(part.getText());
    return selector.toString();
  }

  /**
   * The selector's range in the expression; an empty one after '(' when it names none.
   */
  @NotNull
  public TextRange getSelectorRange() {
    // Offsets are relative to this expression, since getStartOffsetInParent is taken on its direct
    // children.
    List<PsiElement> parts = getSelectorParts();
    if (parts.isEmpty()) {
      PsiElement lParenth = findChildByType(OCTokenTypes.LPAR);
      // With no '(' token the empty range sits at the very end of the expression.
      int offset = lParenth != null ? lParenth.getStartOffsetInParent() + 1 : getTextLength();
      return new TextRange(offset, offset);
    }
    // The range runs from the first part's start to the last part's end, spanning any whitespace
    // between them.
    return new TextRange(parts.get(0).getStartOffsetInParent(), parts.get(parts.size() - 1).getStartOffsetInParent() + parts.get(parts.size() - 1).getTextLength());
  }

  /**
   * The declaration of a method the selector would name: "- (void)part:(id)part other:(id)other".
   */
  public String getExpectedMethodSignature() {
    StringBuilder signature = new StringBuilder("- (void)");
    // The limit -1 keeps trailing empty strings, so "part:other:" splits into "part", "other" and
    // "", and the loop stops before that last one.
    String[] parts = getSelector().split(":", -1);
    // With no colon the selector is a bare name: "count" gives "- (void)count".
    if (parts.length == 1) return signature.append(parts[0]).toString();
    for (int i = 0; i < parts.length - 1; i++) {
      // An empty keyword gets a numbered parameter name: ":" gives "- (void):(id)arg1".
      String name = parts[i].isEmpty() ? "arg" + (i + 1) : parts[i];
      if (i > 0) signature.append(' ');
      signature.append(parts[i]).append(":(id)").append(name);
    }
    return signature.toString();
  }

  @NotNull
  public OCPolyVariantReference<OCMethodSymbol> getReference() {
    return new SelectorReference();
  }

  @NotNull
  @Override
  public PsiReference[] getReferences() {
    // The selector reference is appended after the references the base class contributes, so it is
    // always the last element.
    PsiReference[] contributed = super.getReferences();
    PsiReference[] references = Arrays.copyOf(contributed, contributed.length + 1);
    references[contributed.length] = getReference();
    return references;
  }

  /**
   * A reference spanning the selector's text that resolves to every method symbol of the same
   * selector anywhere in the project's cached tables, not only to those of a particular receiver.
   */
  private class SelectorReference implements OCPolyVariantReference<OCMethodSymbol> {
    public PsiElement getElement() {
      return OCSelectorExpressionImpl.this;
    }

    public TextRange getRangeInElement() {
      return getSelectorRange();
    }

    @NotNull
    private List<OCMethodSymbol> getMethods() {
      return OCSendMessageExpressionImpl.findMethods(getProject(), getSelector());
    }

    public List<OCMethodSymbol> resolveToSymbols() {
      return getMethods();
    }

    public ResolveResult[] multiResolve(boolean incompleteCode) {
      List<ResolveResult> results = new ArrayList<ResolveResult>();
      // Methods whose definition cannot be located are skipped, so the result can be shorter than
      // getMethods, or empty.
      for (OCMethodSymbol method : getMethods()) {
        PsiElement definition = method.locateDefinition();
        if (definition != null) results.add(new PsiElementResolveResult(definition));
      }
      return results.toArray(new ResolveResult[results.size()]);
    }

    /**
     * The method where the selector names one: the one an interface or protocol declares, else the
     * only one defined.
     */
    @Nullable
    public PsiElement resolve() {
      List<OCMethodSymbol> methods = getMethods();
      List<OCMethodSymbol> declared = new ArrayList<OCMethodSymbol>();
      // Declarations in an interface or protocol take priority over implementations. With one
      // interface declaration and one implementation method, the declaration wins.
      for (OCMethodSymbol method : methods) {
        if (method.getParent() instanceof OCInterfaceSymbol || method.getParent() instanceof OCProtocolSymbol) declared.add(method);
      }
      List<OCMethodSymbol> candidates = declared.isEmpty() ? methods : declared;
      // Any ambiguity, meaning zero or several candidates, gives null rather than a guess.
      return candidates.size() == 1 ? candidates.get(0).locateDefinition() : null;
    }

    @Nullable
    public OCMethodSymbol resolveToSymbol() {
      List<OCMethodSymbol> methods = getMethods();
      // The first match in the order the symbol tables are walked, unlike resolve, which requires
      // a single candidate.
      return methods.isEmpty() ? null : methods.get(0);
    }

    public String getCanonicalText() {
      return getSelector();
    }

    public boolean isReferenceTo(PsiElement element) {
      // Compares with equals against each located definition, so it holds for any of several
      // same-named methods.
      for (ResolveResult result : multiResolve(false)) {
        if (element.equals(result.getElement())) return true;
      }
      return false;
    }

    public boolean isSoft() {
      return false;
    }
  }
}
