/*
 * Resolves one segment of a C++ qualified name by recursion through its nested outer qualifier:
 * resolveToSymbols asks the outer qualifier for its symbols and looks this name up among each
 * one's members, or, at the outermost segment, in the enclosing namespaces, then globally, then in
 * used namespaces. collect keeps only namespaces, namespace aliases and types, and drops forward
 * declarations unless asked to keep them. The reference from getReferences resolves to the first
 * hit that is not a forward declaration, and getPredeclarationInParent reuses the same lookup to
 * find a forward declaration among a parent's members.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCCppNamespaceQualifier;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.symbols.OCNamespaceSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "A::" of "A::f", or "B::" of "A::B::f", which holds its outer qualifier "A::": the name refers to
 * a namespace, class or type, one of the outer qualifier's when there is one.
 */
public class OCCppNamespaceQualifierImpl extends OCElementBase implements OCCppNamespaceQualifier {
  public OCCppNamespaceQualifierImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitNamespaceQualifier(this);
  }

  @Nullable
  public OCCppNamespaceQualifier getNamespaceQualifier() {
    return findChildByClass(OCCppNamespaceQualifier.class);
  }

  @Nullable
  public PsiElement getNameIdentifier() {
    return findChildByType(OCTokenTypes.IDENTIFIER);
  }

  @Override
  public String getName() {
    PsiElement name = getNameIdentifier();
    return name != null ? name.getText() : null;
  }

  public PsiElement setName(@NotNull String newName) {
    PsiElement name = getNameIdentifier();
    // With no identifier the rename does nothing, but this element is still returned.
    if (name != null) OCElementUtil.replaceWithIdentifier(name, newName, this);
    return this;
  }

  @NotNull
  public List<OCSymbol> resolveToSymbols(boolean allowPredeclaration) {
    List<OCSymbol> result = new ArrayList<OCSymbol>();
    OCCppNamespaceQualifier outer = getNamespaceQualifier();
    if (outer == null) {
      collect(null, allowPredeclaration, result);
    }
    else {
      // Parents that carry no qualified name are skipped, so a qualifier whose outer part resolves
      // only to such symbols yields an empty list.
      for (OCSymbol parent : outer.resolveToSymbols(allowPredeclaration)) {
        if (parent instanceof OCSymbolWithQualifiedName) collect((OCSymbolWithQualifiedName)parent, allowPredeclaration, result);
      }
    }
    return result;
  }

  @Nullable
  public OCSymbol getPredeclarationInParent(OCSymbolWithQualifiedName symbol) {
    List<OCSymbol> found = new ArrayList<OCSymbol>();
    // Forward declarations are allowed in this lookup so that the loop below can pick the first
    // one.
    collect(symbol, true, found);
    for (OCSymbol each : found) {
      if (each.isPredefinition()) return each;
    }
    return null;
  }

  /**
   * The namespaces and types of the name that the file sees, those of the namespaces around first, then those
   * of the namespaces that "using namespace" brings in;
   * the parent's members when there is one.
   */
  private void collect(@Nullable OCSymbolWithQualifiedName parent, final boolean allowPredeclaration, final List<OCSymbol> result) {
    String name = getName();
    // With no name, or when the containing file is not an OCFile, the result list is left
    // unchanged.
    if (name == null || !(getContainingFile() instanceof OCFile)) return;
    Processor<OCSymbol> processor = new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        OCSymbolKind kind = symbol.getKind();
        if ((kind == OCSymbolKind.NAMESPACE || kind == OCSymbolKind.NAMESPACE_ALIAS || kind.isType()) &&
            (allowPredeclaration || !symbol.isPredefinition())) {
          result.add(symbol);
        }
        // Returning true keeps the processor going, so every matching symbol of a scope is
        // gathered, not just the first.
        return true;
      }
    };
    if (parent == null) {
      OCResolveUtil.processCppNamespaceMembers(name, this, -1, processor);
      // Each later scope is searched only when the earlier ones found nothing, so a match in an
      // enclosing namespace hides a global one, and both hide names brought in by
      // using-directives.
      if (result.isEmpty()) OCResolveUtil.processGlobalSymbols(name, null, (OCFile)getContainingFile(), -1, processor);
      if (result.isEmpty()) OCResolveUtil.processUsingNamespaceMembers(name, (OCFile)getContainingFile(), getTextOffset(), processor);
    }
    else if (parent instanceof OCNamespaceSymbol) ((OCNamespaceSymbol)parent).processMembers(name, processor);
    else if (parent instanceof OCStructSymbol) ((OCStructSymbol)parent).processMembers(name, processor);
  }

  /** The name refers to the namespace or class it stands for. */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    PsiElement name = getNameIdentifier();
    if (name == null) return super.getReferences();
    return new PsiReference[]{new OCNameReference(this, name) {
      @Nullable
      public OCSymbol resolveToSymbol() {
        List<OCSymbol> symbols = resolveToSymbols(false);
        // With several matches the first in collection order wins; forward declarations are
        // already excluded by passing false.
        return symbols.isEmpty() ? null : symbols.get(0);
      }
    }};
  }
}
