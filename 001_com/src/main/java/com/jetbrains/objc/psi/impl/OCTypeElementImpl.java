package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCExpressionEvaluator;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCCppNamespaceQualifier;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.resolve.OCCppSymbolResolver;
import com.jetbrains.objc.psi.types.OCConstantTypeArgument;
import com.jetbrains.objc.psi.types.OCMagicType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeArgument;
import com.jetbrains.objc.psi.types.OCTypeBuilder;
import com.jetbrains.objc.psi.types.OCTypeParameterType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.symbols.OCBuilderDriver;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCTypeParameterSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The type part of a declaration, a cast or a method's return or parameter type: its type is what
 * its specifiers, names, pointers and qualifiers make, as the symbol tables build it.
 */
public class OCTypeElementImpl extends OCElementBase implements OCTypeElement {
  public OCTypeElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  public OCType getType() {
    PsiFile file = getContainingFile();
    // Outside an OC file there are no symbol tables to build from, so the type is unknown.
    if (!(file instanceof OCFile)) return OCUnknownType.INSTANCE;
    // its names are looked up from its place (in C++ a namespace's type in the namespace's blocks)
    OCTypeBuilder builder = new OCTypeBuilder((OCFile)file, new OCBuilderDriver.DeclarationContext(null, null, null, null, this));
    // Set once a leaf reaches the builder; an element made only of whitespace, empty leaves or
    // template arguments gives the unknown type.
    boolean any = false;
    // nextLeaf leaves the element at its end; the range check stops the walk there.
    for (PsiElement leaf = PsiTreeUtil.firstChild(this); leaf != null && getTextRange().contains(leaf.getTextRange());
         leaf = PsiTreeUtil.nextLeaf(leaf)) {
      // Zero-length leaves, like empty error elements, carry no type text.
      if (leaf instanceof PsiWhiteSpace || leaf.getTextLength() == 0) continue;
      if (OCElementUtil.getElementType(leaf.getParent()) == OCElementTypes.TEMPLATE_ARGUMENT_LIST) {
        builder.learnTypeArguments(getTypeArguments(leaf.getParent()));
        // The whole "<...>" is learned at once; jumping to its last leaf makes the next step move
        // past the closing '>'.
        leaf = PsiTreeUtil.lastChild(leaf.getParent());
        continue;
      }
      OCCppNamespaceQualifier qualifier = PsiTreeUtil.getParentOfType(leaf, OCCppNamespaceQualifier.class);
      while (qualifier != null && qualifier.getParent() instanceof OCCppNamespaceQualifier) qualifier = (OCCppNamespaceQualifier)qualifier.getParent();
      // Strict ancestry: a qualifier that encloses this element rather than lying in it is
      // ignored.
      if (qualifier != null && PsiTreeUtil.isAncestor(this, qualifier, true)) {
        // "A::B::" of "A::B::C" qualifies the name that follows it
        builder.learnNamespaceQualifier(getQualifiedName(qualifier));
        // Skips the qualifier's remaining leaves, already learned as one name.
        leaf = PsiTreeUtil.lastChild(qualifier);
        continue;
      }
      OCTypeParameterSymbol parameter = getTemplateParameter(leaf);
      // A template parameter's name becomes a type-parameter type, not a name the builder looks
      // up.
      if (parameter != null) builder.learnBaseType(new OCTypeParameterType(parameter));
      else builder.learn(leaf.getNode().getElementType(), leaf.getText());
      any = true;
    }
    return any ? builder.getResult() : OCUnknownType.INSTANCE;
  }

  /** The names of the qualifier, its outer qualifiers' first: "A::B" of "A::B::". */
  @NotNull
  private static OCQualifiedName getQualifiedName(@NotNull OCCppNamespaceQualifier qualifier) {
    OCCppNamespaceQualifier outer = qualifier.getNamespaceQualifier();
    // Recursion builds outer first: "A::B::" gives a name "B" whose outer is "A", and "A" has
    // none.
    return new OCQualifiedName(outer != null ? getQualifiedName(outer) : null, qualifier.getName());
  }

  /** The arguments of "<...>", as the symbol builder takes them: a type, or a constant's value ("2"). */
  @NotNull
  private static List<OCTypeArgument> getTypeArguments(@NotNull PsiElement list) {
    List<OCTypeArgument> arguments = new ArrayList<OCTypeArgument>();
    for (PsiElement child : list.getChildren()) {
      if (child instanceof OCTypeElement) arguments.add(((OCTypeElement)child).getType());
      else if (child instanceof OCExpression) {
        Object value = OCExpressionEvaluator.evaluateToObject((OCExpression)child);
        // An expression that doesn't evaluate becomes a magic type, so later arguments keep their
        // positions; commas and brackets are skipped.
        arguments.add(value != null ? new OCConstantTypeArgument(value) : new OCMagicType());
      }
    }
    return arguments;
  }

  /** The template parameter that a name of the type stands for, declared by a template around it. */
  @Nullable
  private OCTypeParameterSymbol getTemplateParameter(@NotNull PsiElement leaf) {
    // Only an identifier can name a template parameter.
    if (leaf.getNode().getElementType() != OCTokenTypes.IDENTIFIER) return null;
    CommonProcessors.FindFirstProcessor<OCSymbol> finder = new CommonProcessors.FindFirstProcessor<OCSymbol>();
    OCCppSymbolResolver.processTemplateSymbols(leaf.getText(), this, finder);
    // Only the first symbol found counts; a value parameter such as N gives null.
    return finder.getFoundValue() instanceof OCTypeParameterSymbol ? (OCTypeParameterSymbol)finder.getFoundValue() : null;
  }
}
