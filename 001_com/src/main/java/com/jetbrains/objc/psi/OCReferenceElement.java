package com.jetbrains.objc.psi;

import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.Nullable;

/**
 * A name that refers to a declaration: a type name, a macro name, a superclass or protocol name.
 */
public interface OCReferenceElement extends OCElement {
  /**
   * The name as written, with its qualifiers.
   */
  String getCanonicalText();

  /**
   * The name's identifier.
   */
  @org.jetbrains.annotations.Nullable
  com.intellij.psi.PsiElement getNameIdentifier();

  /**
   * Changes the name referred to.
   */
  void setName(String newName);

  /** The name it refers by. */
  default String getName() {
    return getCanonicalText();
  }

  /** C++'s "this". */
  default boolean isCppThis() {
    // The file must be C++: in C and Objective-C, "this" is an ordinary name.
    return "this".equals(getCanonicalText()) && getContainingOCFile().isCpp();
  }

  /**
   * The symbol the name stands for where it is written: the expression's, a member of the namespace or
   * class its qualifier stands for, or the first the place sees (in C++ a type of the classes around
   * first, then a member of the namespaces around); after a tag's keyword rather a tag, elsewhere rather a typedef of the name;
   * of a class, its interface.
   */
  @Nullable
  default OCSymbol resolveToSymbol() {
    // Inside a reference expression, that expression's resolution decides, so both give the same
    // answer.
    if (getParent() instanceof OCReferenceExpression) return ((OCReferenceExpression)getParent()).resolveToSymbol();
    OCCppNamespaceQualifier qualifier = PsiTreeUtil.getChildOfType(this, OCCppNamespaceQualifier.class);
    // An explicit qualifier limits the lookup to its namespace or class, with no fallback to the
    // scopes around it.
    if (qualifier != null) return qualifier.findMember(getCanonicalText());
    final boolean tag = getParent() instanceof OCStructLike;
    // a constructor's field initializer names a field of its class, else a base class
    final boolean field = getParent() instanceof OCConstructorFieldInitializer;
    // first keeps the first symbol seen. processor stops only at the preferred kind: a tag after a
    // struct, union or enum keyword, otherwise a typedef.
    final CommonProcessors.FindFirstProcessor<OCSymbol> first = new CommonProcessors.FindFirstProcessor<OCSymbol>();
    CommonProcessors.FindFirstProcessor<OCSymbol> processor = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol symbol) {
        first.process(symbol);
        return tag ? symbol instanceof OCStructSymbol : symbol.getKind() == OCSymbolKind.TYPEDEF;
      }
    };
    // Among the members of the classes around, only types count, and in a constructor's
    // initializer fields too; returning true for any other member goes on searching.
    OCResolveUtil.processCppClassMembers(getCanonicalText(), this, new Processor<OCSymbol>() {
      public boolean process(OCSymbol member) {
        return !(member.getKind().isType() || field && member.getKind() == OCSymbolKind.STRUCT_FIELD) || first.process(member);
      }
    });
    // A class member found here wins ahead of namespace and global symbols.
    if (first.isFound()) return first.getFoundValue();
    OCResolveUtil.processCppNamespaceMembers(getCanonicalText(), this, -1, processor);
    // Globals are skipped once the namespace search has seen any symbol of the name, even one not
    // of the preferred kind.
    if (!first.isFound()) OCResolveUtil.processGlobalSymbols(getCanonicalText(), this, processor);
    // then a member of a namespace that "using namespace" brings in
    if (!first.isFound() && getContainingFile() instanceof OCFile && ((OCFile)getContainingFile()).isCpp()) {
      OCResolveUtil.processUsingNamespaceMembers(getCanonicalText(), (OCFile)getContainingFile(), getTextOffset(), processor);
    }
    // The preferred kind beats the first symbol seen. With "typedef struct point point;", a plain
    // "point" gives the typedef and "struct point" gives the struct.
    return OCResolveUtil.toClassInterface(processor.isFound() ? processor.getFoundValue() : first.getFoundValue(), this);
  }
}
