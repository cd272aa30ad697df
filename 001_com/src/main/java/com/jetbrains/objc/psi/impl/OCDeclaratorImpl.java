package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCCppNamespace;
import com.jetbrains.objc.psi.OCCppNamespaceQualifier;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.OCProperty;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCStructLike;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCNamespaceSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSymbolOffsetUtil;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * A declarator: the name declared, with its pointer, array or function parts and initializer.
 */
public class OCDeclaratorImpl extends OCNamedElementBase implements OCDeclarator, PsiNamedElement {
  public OCDeclaratorImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitDeclarator(this);
  }

  /**
   * The symbol the declarator declares in its file's table: a variable, instance variable, field,
   * function or typedef; none for a local.
   */
  @Nullable
  public OCSymbol getSymbol() {
    return findSymbol(OCSymbol.class);
  }

  @Nullable
  public OCExpression getInitializer() {
    // not the length of an array declarator's brackets, as "2" of "a[2] = {1, 2}"
    java.util.List<OCExpression> lengths = getArrayLengths();
    // This is the first expression that is not an array length, so "a[2] = {1, 2}" gives the
    // braces. It is null when the only expressions are lengths.
    for (OCExpression expression : findChildrenByClass(OCExpression.class)) {
      if (!lengths.contains(expression)) return expression;
    }
    return null;
  }

  /**
   * Deletes the declarator with the comma that joins it to the others; the only declarator of a
   * declaration goes with its whole declaration, and a property's with its whole property.
   */
  @Override
  public void delete() {
    PsiElement parent = getParent();
    // Deleting a sole declarator alone would leave "int ;", so its whole declaration goes, or the
    // property holding it.
    if (parent instanceof OCDeclaration && ((OCDeclaration)parent).getDeclarators().size() == 1) {
      (parent.getParent() instanceof OCProperty ? parent.getParent() : parent).delete();
      return;
    }
    PsiElement first = this;
    PsiElement last = this;
    // Walking back to the previous declarator, the range is widened to the comma before this one:
    // deleting b from "int a, b" removes ", b".
    for (PsiElement prev = getPrevSibling(); prev != null && OCElementUtil.getElementType(prev) != OCElementTypes.DECLARATOR; prev = prev.getPrevSibling()) {
      if (OCElementUtil.getElementType(prev) == OCTokenTypes.COMMA) first = prev;
    }
    // The first declarator has no comma before it, so the range runs forward to just before the
    // next declarator. Deleting a from "int a, b" leaves "int b".
    if (first == this) {
      for (PsiElement next = getNextSibling(); next != null && OCElementUtil.getElementType(next) != OCElementTypes.DECLARATOR; next = next.getNextSibling()) {
        last = next;
      }
    }
    parent.deleteChildRange(first, last);
  }

  /** The initializer goes with its "=" and the white space before it. */
  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) {
    // Widening applies only when exactly the initializer is deleted. "int x = 5" becomes "int x",
    // and any other range is passed on unchanged.
    if (first == last && first == getInitializer()) {
      for (PsiElement prev = first.getPrevSibling(); prev instanceof PsiWhiteSpace || OCElementUtil.getElementType(prev) == OCTokenTypes.EQ; prev = prev.getPrevSibling()) {
        first = prev;
      }
    }
    super.deleteChildRange(first, last);
  }

  /** A property's takes no new name (its getter and setter would keep the old one), as a class's does not. */
  public PsiElement setName(@NotNull String newName) throws IncorrectOperationException {
    // This throws for every declarator inside a property, whatever the new name.
    if (PsiTreeUtil.getParentOfType(this, OCProperty.class) != null) {
      throw new IncorrectOperationException("Cannot rename " + getName());
    }
    PsiElement name = getNameIdentifier();
    // Without a name identifier nothing changes.
    if (name != null) name.replace(OCElementFactory.createIdentifier(newName, this));
    return this;
  }

  @NotNull
  public OCSymbol getLocalSymbol() {
    OCSymbol symbol = getSymbol();
    if (symbol != null) return symbol;
    // A local has no table symbol, so a new one is built on each call. Its kind comes from the
    // scope, falling back to LOCAL_VARIABLE.
    OCSymbolKind kind = OCCodeInsightUtil.getScopeAndKind(this).second;
    return new OCDeclaratorSymbol(getProject(), getContainingFile().getVirtualFile(), getComplexOffset(), null, getName(),
                                  Collections.<String>emptyList(), getType(), kind != null ? kind : OCSymbolKind.LOCAL_VARIABLE);
  }

  /**
   * A qualified name ("int A::f() {…}") refers to the member of its qualifier's namespace or class
   * (of a function, the one of its type: not an overload; "A::~A" to the destructor);
   * the name of a function or global variable declared elsewhere too, to its other declaration: a
   * definition's to the first declaration (an "extern" one), a declaration's to the definition (of a
   * namespace's, in a block of the namespace).
   * A constructor's or destructor's name is its class's: in the class it refers to the class, in
   * "A::A" and "A::~A" to the class too.
   */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    PsiElement name = getNameIdentifier();
    OCCppNamespaceQualifier qualifier = getNamespaceQualifier();
    // Only declarators of a function predeclaration, or of a declaration at file or namespace
    // level, can link to another declaration. An unqualified one that may be a struct member is
    // left out.
    OCSymbol own = name != null && (getParent() instanceof OCFunctionPredefinition || getParent().getParent() instanceof OCFile ||
                                    getParent().getParent() instanceof OCCppNamespace) &&
                   (qualifier != null || !isPossibleStructMember()) ? getSymbol() : null;
    // Only functions and global variables link to another declaration; any other own symbol is
    // dropped.
    if (own != null && !(own instanceof OCFunctionSymbol) && !own.getKind().isGlobalVariable()) own = null;
    // An unqualified function declarator inside a struct or class is a constructor or destructor
    // only when its name equals the class's name.
    OCStructLike around = name != null && qualifier == null && getParent() instanceof OCFunctionPredefinition
                          ? PsiTreeUtil.getParentOfType(this, OCStructLike.class) : null;
    // In "A::A" or "A::~A" the name equals the qualifier's, so the qualifier resolves to the
    // class.
    List<OCSymbol> qualifierSymbols = name != null && qualifier != null && name.getText().equals(qualifier.getName())
                                      ? qualifier.resolveToSymbols(false) : Collections.<OCSymbol>emptyList();
    final OCSymbol ofClass = around != null ? (name.getText().equals(around.getName()) ? around.getSymbol() : null)
                             : qualifierSymbols.isEmpty() ? null : qualifierSymbols.get(0);
    // A tilde before the name makes "~A", so the qualifier is searched for the destructor.
    String written = (OCElementUtil.getElementType(name == null ? null : name.getPrevSibling()) == OCTokenTypes.TILDE ? "~" : "") +
                     (name == null ? "" : name.getText());
    // The target is chosen in this order. Inside a class it is the class. Under a qualifier it is
    // the member matching the own name and type, or the written name with no type. In a namespace
    // it is the other declaration. Otherwise a predeclaration goes to its definition and a
    // definition to its first predeclaration.
    final OCSymbol other = around != null ? ofClass
                           : name != null && qualifier != null
                           ? qualifier.findMember(own != null ? own.getName() : written, own != null ? own.getType() : null)
                           : own == null ? null : own instanceof OCSymbolWithQualifiedName && ((OCSymbolWithQualifiedName)own).getParent() instanceof OCNamespaceSymbol
                           ? findInNamespace((OCSymbolWithQualifiedName)own)
                           : own.isPredefinition() ? own.getDefinitionSymbol() : own.getFirstPredefinition();
    // With nothing to link, the default references are kept.
    if (other == null) return super.getReferences();
    return new PsiReference[]{new OCNameReference(this, name) {
      public OCSymbol resolveToSymbol() {
        return other;
      }

      @Override
      public boolean isReferenceTo(PsiElement element) {
        // The name also counts as a reference to the class's definition, so usages of a class
        // include its constructor and destructor names.
        return super.isReferenceTo(element) || ofClass != null && declaresSame(ofClass.locateDefinition(), element);
      }
    }};
  }

  /** Of a function or variable declared in a namespace's block, its other declaration in a block of the namespace, in any file. */
  @Nullable
  private OCSymbol findInNamespace(@NotNull final OCSymbolWithQualifiedName own) {
    CommonProcessors.FindFirstProcessor<OCSymbol> finder = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol member) {
        // A match has the same symbol class, the opposite predefinition flag and the same resolved
        // qualified name. For functions the parameters must match as well, so overloads stay
        // apart.
        return member.getClass() == own.getClass() && member.isPredefinition() != own.isPredefinition() &&
               own.getResolvedQualifiedName().equals(((OCSymbolWithQualifiedName)member).getResolvedQualifiedName()) &&
               (!(own.getType() instanceof OCFunctionType) ||
                ((OCFunctionType)own.getType()).hasSameParameters(member.getType(), own.getContainingOCFile(), member.getContainingOCFile()));
      }
    };
    // The search runs over the project's top-level and member symbols by simple name, and the
    // first match wins.
    FileSymbolTable.processTopLevelAndMemberSymbols(getProject(), finder, own.getName());
    return finder.getFoundValue();
  }

  /**
   * A C++ operator's name goes on up to its parameters as its symbol's does: "operator+=",
   * "operator new[]", "operator bool".
   */
  @Override
  public String getName() {
    String name = super.getName();
    // The name is extended only in C++ files, and only when it is exactly "operator".
    if (!"operator".equals(name) || !getContainingOCFile().isCpp()) return name;
    for (PsiElement e = getNameIdentifier().getNextSibling(); e != null && OCElementUtil.getElementType(e) != OCElementTypes.PARAMETER_LIST; e = e.getNextSibling()) {
      IElementType type = OCElementUtil.getElementType(e);
      // Identifiers and type elements are joined with a space and operator tokens with none:
      // "operator" "new" "[" "]" gives "operator new[]".
      if (type == OCTokenTypes.IDENTIFIER || type == OCElementTypes.TYPE_ELEMENT) name += " " + e.getText();
      else if (OCTokenTypes.OVERLOADED_CPP_OPERATORS.contains(type)) name += e.getText();
    }
    return name;
  }

  /**
   * A declarator's symbol is at the declarator's start, before its pointers ("*name"), not at its
   * name.
   */
  @Override
  public int getTextOffset() {
    // For "*name" the offset is that of the "*", the node's start.
    return getNode().getStartOffset();
  }

  @Override
  public int getComplexOffset() {
    // This uses the same utility as namespaces, so it matches the offset the table keeps.
    return OCSymbolOffsetUtil.getComplexOffset(this);
  }
}
