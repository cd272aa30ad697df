/*
 * Static helpers over the Objective-C/C++ PSI and AST trees. They test node kinds (methods,
 * bodies, declarators, declarations), pull constants, literals and types from elements, and walk
 * siblings and parents across subtree edges. They also map elements back to the macro calls whose
 * expansion produced them, rewrite declaration specifiers, and guess retain and release semantics
 * from message selectors. The macro helpers build on one another: getRangeInMacroCall finds the
 * call and argument an expanded element came from, and getTextWithMacros, getRangeWithMacros and
 * isEqualWithMacros use that range to report source text and offsets as written. The emptiness,
 * whitespace and equivalence tests share two constant conditions that treat directives, macro
 * calls, empty names, whitespace and comments as insignificant.
 */
package com.jetbrains.objc.lang;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.actions.intentions.utils.OCParenthesesUtils;
import com.jetbrains.objc.preprocessor.OCMacroForeignLeafPsiElement;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCConditionalExpression;
import com.jetbrains.objc.psi.OCCppNamespaceQualifier;
import com.jetbrains.objc.psi.OCDefineDirective;
import com.jetbrains.objc.psi.OCDirective;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCMacroCall;
import com.jetbrains.objc.psi.OCMacroCallArgument;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCNamespaceQualifiedNameOwner;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.impl.OCEmptyName;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCElementUtil {

  @Nullable
  public static IElementType getElementType(@Nullable ASTNode node) {
    // A null node yields a null type, so callers can compare the result with element types without
    // their own null check.
    return node == null ? null : node.getElementType();
  }

  @Nullable
  public static IElementType getElementType(@Nullable PsiElement element) {
    // Delegates to the node overload, which also absorbs an element whose getNode() is null.
    return element == null ? null : getElementType(element.getNode());
  }

  public static boolean isSameNode(@Nullable ASTNode node, @Nullable PsiElement candidate) {
    // Wraps the single candidate in the varargs form, so a null candidate simply gives false.
    return isOneOf(node, candidate);
  }

  /**
   * Compares AST nodes by identity, not equality, and skips null entries in the candidates array.
   */
  public static boolean isOneOf(@Nullable ASTNode node, @NotNull PsiElement... candidates) {
    if (node == null) return false;
    for (PsiElement each : candidates) {
      if (each != null && node == each.getNode()) return true;
    }
    return false;
  }

  public static boolean isMethodOrFunction(@Nullable ASTNode node) {
    if (node == null) return false;
    IElementType type = node.getElementType();
    return type == OCElementTypes.METHOD || type == OCElementTypes.FUNCTION_DEFINITION;
  }

  public static boolean isMethodOrFunctionBody(@Nullable ASTNode node) {
    if (node == null) return false;
    // Only a block whose direct tree parent is a method or function definition counts, so a nested
    // block inside such a body gives false.
    return node.getElementType() == OCElementTypes.BLOCK_STATEMENT && isMethodOrFunction(node.getTreeParent());
  }

  public static boolean isVariableDeclaration(@Nullable ASTNode node) {
    if (node == null) return false;
    if (node.getElementType() != OCElementTypes.DECLARATION) return false;
    // Only the first DECLARATOR child is examined: "int x;" is a variable declaration, while "int
    // f(void);" is not because its declarator has a parameter list.
    ASTNode declarator = node.findChildByType(OCElementTypes.DECLARATOR);
    return declarator != null && !OCElementUtil.isFunctionDeclaratorOrPredeclarator(declarator);
  }

  public static boolean isFunctionPredeclaration(@Nullable ASTNode node) {
    if (node == null) return false;
    // A FUNCTION_PREDEFINITION node qualifies outright; a plain DECLARATION qualifies only when
    // its first declarator looks like a function.
    if (node.getElementType() == OCElementTypes.FUNCTION_PREDEFINITION) return true;
    if (node.getElementType() != OCElementTypes.DECLARATION) return false;
    return isFunctionPredeclarator(node.findChildByType(OCElementTypes.DECLARATOR));
  }

  public static boolean isFunctionPredeclarator(@Nullable ASTNode node) {
    // The call below returns false for null, so node is non-null once this line passes.
    if (!isFunctionDeclaratorOrPredeclarator(node)) return false;
    ASTNode parent = node.getTreeParent();
    // A function-shaped declarator is the head of a definition only when its parent is a
    // FUNCTION_DEFINITION; with no parent, or any other parent, it counts as a prototype.
    return parent == null || parent.getElementType() != OCElementTypes.FUNCTION_DEFINITION;
  }

  public static boolean isFunctionDeclaratorOrPredeclarator(@Nullable ASTNode node) {
    if (node == null) return false;
    if (node.getElementType() != OCElementTypes.DECLARATOR) return false;
    return node.findChildByType(OCElementTypes.PARAMETER_LIST) != null;
  }

  public static boolean isPointerDeclarator(@Nullable ASTNode node) {
    if (node == null) return false;
    if (node.getElementType() != OCElementTypes.DECLARATOR) return false;
    ASTNode child = node.getFirstChildNode();
    // Only the first child is checked, so the declarator must begin with the '*' token itself.
    return child != null && child.getElementType() == OCTokenTypes.MUL;
  }

  public static boolean isStructTypeDeclaration(@Nullable ASTNode node) {
    // A null node yields a null type, and that must fail this membership test so the dereference
    // below only ever sees a non-null node.
    if (!OCElementTypes.STRUCTURE_TYPES.contains(getElementType(node))) return false;
    // A closing brace child separates a definition with a body, such as "struct S { int a; }",
    // from a bare reference such as "struct S".
    return node.findChildByType(OCTokenTypes.RBRACE) != null;
  }

  @Nullable
  public static String getStringLiteral(@Nullable PsiElement element) {
    // Parentheses and casts are peeled first, so ("abc") still reaches the literal; the text is
    // returned only when the literal's resolved type is a pointer to a string.
    element = OCParenthesesUtils.diveIntoParenthesesAndCasts(element);
    if (element instanceof OCLiteralExpression) {
      OCLiteralExpression literal = (OCLiteralExpression) element;
      if (literal.getResolvedType().isPointerToString()) {
        return literal.getLiteralText();
      }
    }
    return null;
  }

  public static boolean isFramework(PsiElement element) {
    return element instanceof PsiDirectory && ((PsiDirectory)element).getName().endsWith(".framework");
  }

  @Nullable
  public static OCElementTypes.SelfSuperToken getSelfSuperToken(String name, PsiElement context) {
    // The method search starts above context (strict), and any name outside a method body yields
    // null, even "self".
    if (name == null || PsiTreeUtil.getContextOfType(context, OCMethod.class, true) == null) {
      return null;
    }

    if (name.equals("self")) return OCElementTypes.SelfSuperToken.SELF;
    if (name.equals("super")) return OCElementTypes.SelfSuperToken.SUPER;

    return null;
  }

  public static Object getConstValue(IElementType tt, String text) {
    if (tt == OCTokenTypes.CHARACTER_LITERAL) {
      // Only one raw character between quotes matches: 'A' gives 65, but an escape such as '\n' is
      // four characters long and gives null.
      return text.matches("'.'") ? (int)text.charAt(1) : null;
    }
    if (tt == OCTokenTypes.STRING_LITERAL) {
      // String literal and '@' tokens return their raw token text unchanged.
      return text;
    }
    if (tt == OCTokenTypes.AT) {
      return text;
    }
    if (tt == OCTokenTypes.INTEGER_LITERAL) {
      try {
        // Only plain decimal text parses: "0x10", "10u" or a value beyond int range throw and give
        // null.
        return Integer.parseInt(text);
      } catch (NumberFormatException e) {
        return null;
      }
    }
    if (tt == OCTokenTypes.FLOAT_LITERAL) {
      try {
        // Java's parser accepts a trailing f, so "1.5f" gives 1.5; malformed text gives null.
        return Float.parseFloat(text);
      } catch (NumberFormatException e) {
        return null;
      }
    }
    if (tt == OCTokenTypes.TRUE_CPP_KEYWORD) {
      return Boolean.TRUE;
    } else if (tt == OCTokenTypes.FALSE_CPP_KEYWORD) {
      return Boolean.FALSE;
    }
    // Token types not listed above have no constant value.
    return null;
  }

  @Nullable
  public static OCType getType(@Nullable PsiElement element) {
    if (element instanceof OCTypeElement) {
      // Type elements are resolved against their own containing file; expressions already carry a
      // resolved type.
      return ((OCTypeElement)element).getType().resolve(element.getContainingFile());
    }
    if (element instanceof OCExpression) {
      return ((OCExpression)element).getResolvedType();
    }
    //noinspection ConstantConditions
    if (element != null && getElementType(element) == OCElementTypes.TYPE_CODE_FRAGMENT) {
      // A type code fragment uses its first OCTypeElement child, resolved recursively; a fragment
      // without one falls through to null.
      for (PsiElement child : element.getChildren()) {
        if (child instanceof OCTypeElement) {
          return getType(child);
        }
      }
    }
    return null;
  }

  @Nullable
  public static OCMacroCall getElementMacroCall(PsiElement element) {
    // The search begins at the element's previous sibling, or at the previous sibling of the
    // nearest ancestor that has one.
    PsiElement macroCall = getPrevSiblingOrParentSibling(element);

    while (macroCall instanceof OCMacroCall) {
      PsiElement prevSibling = macroCall.getPrevSibling();
      // macro may expand to empty, so skip empty macros
      if (macroCall.getTextLength() > 0) return (OCMacroCall)macroCall;
      // The sibling was read before the length test, so the walk moves backward over consecutive
      // macro calls and stops at the first non-macro element.
      macroCall = prevSibling;
    }
    return null;
  }

  @Nullable
  public static PsiElement getPrevSiblingOrParentSibling(@NotNull PsiElement element) {
    PsiElement prevSibling = element.getPrevSibling();
    if (prevSibling != null) return prevSibling;
    // Climbing stops below the file, so an element with no earlier sibling anywhere up to the file
    // level gives null.
    PsiElement parent = element.getParent();
    if (parent != null && !(parent instanceof PsiFile)) {
      return getPrevSiblingOrParentSibling(parent);
    }
    return null;
  }

  @Nullable
  public static PsiElement getPrevLeaf(@Nullable PsiElement node) {
    while (node != null) {
      // Each round finds the preceding sibling or ancestor sibling, then descends through last
      // children to its deepest node; if that node is not a LeafPsiElement (an empty composite,
      // for instance), the search continues backward from it.
      PsiElement result = getPrevSiblingOrParentSibling(node);
      if (result == null) {
        return null;
      }

      PsiElement lastChild = result.getLastChild();
      while (lastChild != null) {
        result = lastChild;
        lastChild = lastChild.getLastChild();
      }
      if (result instanceof LeafPsiElement) {
        return result;
      }
      node = result;
    }

    return null;
  }

  @Nullable
  public static PsiElement getNextSiblingOrParentSibling(@NotNull PsiElement element) {
    // Mirrors getPrevSiblingOrParentSibling in the forward direction, also stopping below the
    // file.
    PsiElement nextSibling = element.getNextSibling();
    if (nextSibling != null) return nextSibling;
    PsiElement parent = element.getParent();
    if (parent != null && !(parent instanceof PsiFile)) {
      return getNextSiblingOrParentSibling(parent);
    }
    return null;
  }

  public static boolean isPartOfMacroSubstitution(@NotNull PsiElement element) {
    // Only the text length is checked, so any zero-length element counts.
    return element.getTextLength() == 0;
  }

  public static PsiElement replaceWithIdentifier(PsiElement oldElement, String newName, PsiElement context) {
    // Precondition: oldElement is an IDENTIFIER token.
    assert getElementType(oldElement) == OCTokenTypes.IDENTIFIER;
    // Compares against the text as written, macros included, so a rename to the same spelling
    // leaves the tree untouched and returns the same element.
    if (!newName.equals(getTextWithMacros(oldElement))) {
      return OCChangeUtil.replaceHandlingMacros(oldElement, OCElementFactory.createIdentifier(newName, context));
    }
    return oldElement; // nothing has changed
  }

  public static void changeQualifiedName(OCNamespaceQualifiedNameOwner element, OCQualifiedName newName) {
    // Four cases follow: a new qualifier replaces, deletes or is inserted beside the old one, or
    // an unqualified new name strips the old qualifier.
    OCCppNamespaceQualifier oldQualifier = element.getNamespaceQualifier();
    ASTNode elementNode = element.getNode();

    if (newName.getQualifier() != null) {
      String qualifierName = newName.getQualifier().toString();
      // The factory may return null, and then an existing old qualifier is deleted rather than
      // replaced.
      OCCppNamespaceQualifier newQualifier = OCElementFactory.createNamespaceQualifier(qualifierName, element);
      if (oldQualifier != null) {
        if (newQualifier != null) {
          OCChangeUtil.replaceHandlingMacros(oldQualifier, newQualifier);
        }
        else {
          OCChangeUtil.delete(oldQualifier);
        }
      }
      else {
        // With no old qualifier, the new qualifier and a "::" token go before the name identifier,
        // so renaming "foo" to "ns::foo" yields qualifier "ns", then "::", then "foo".
        PsiElement referenceToken = element.getNameIdentifier();
        if (newQualifier != null) element.addBefore(newQualifier, referenceToken);
        CodeEditUtil.addChild(elementNode, OCElementFactory.createColon2x(element), referenceToken.getNode());
      }
    }
    else if (oldQualifier != null) {
      // The name becomes unqualified, so the qualifier and its separate "::" token, if present,
      // are both removed.
      OCChangeUtil.delete(oldQualifier);
      ASTNode oldColon2x = elementNode.findChildByType(OCTokenTypes.COLON2X);
      if (oldColon2x != null) CodeEditUtil.removeChild(elementNode, oldColon2x);
    }

    // The name itself is updated last in every case; replaceWithIdentifier makes this a no-op when
    // the spelling is unchanged.
    replaceWithIdentifier(element.getNameIdentifier(), newName.getName(), element);
  }


  /**
   * Appends descendants depth-first in pre-order; parent itself is not added and result is never
   * cleared.
   */
  public static void fillChildrenRecursive(PsiElement parent, final List<PsiElement> result) {
    PsiElement[] children = parent.getChildren();
    for (PsiElement kid : children) {
      result.add(kid);
      fillChildrenRecursive(kid, result);
    }
  }

  @Nullable
  public static OCMacroRange getRangeInMacroCall(PsiElement psiElement) {
    // Since && binds tighter than ||, the null check guards only the first test; it matches an
    // element that has children but no leaf at offset 0, or a foreign macro leaf.
    if (psiElement != null && psiElement.getFirstChild() != null && psiElement.findElementAt(0) == null
        || psiElement instanceof OCMacroForeignLeafPsiElement) {
      PsiElement leaf = psiElement;
      int offset;
      // Steps backward leaf by leaf until it meets a leaf inside a macro call with non-empty text;
      // a real, non-foreign leaf ends the walk with no match.
      do {
        leaf = PsiTreeUtil.prevLeaf(leaf);
        OCMacroCall call = PsiTreeUtil.getContextOfType(leaf, OCMacroCall.class);
        if (call != null && !call.getTextRange().isEmpty()) {
          // A foreign leaf uses its parent's offset, since that is where the expansion sits in the
          // file.
          offset = psiElement instanceof OCMacroForeignLeafPsiElement ? psiElement.getParent().getTextOffset() :
                   psiElement.getTextOffset();
          TextRange callTextRange = call.getTextRange();
          // The element must start within the call's range, both ends inclusive; otherwise the
          // first non-empty call found ends the search and null is returned.
          if (offset >= callTextRange.getStartOffset() && offset <= callTextRange.getEndOffset()) {
            return getRangeInMacroCall(psiElement, call);
          }
          break;
        }
      }
      while (leaf != null && (!(leaf instanceof LeafPsiElement) || leaf instanceof OCMacroForeignLeafPsiElement));
    }
    return null;
  }

  /**
   * The result maps to one argument only when the element's first and last leaves are foreign
   * leaves of this call's macro name with the same argument index; otherwise it covers the whole
   * call.
   */
  public static OCMacroRange getRangeInMacroCall(PsiElement psiElement, OCMacroCall call) {
    OCReferenceElement macroReferenceElement = call.getMacroReferenceElement();
    String macroName = macroReferenceElement != null ? macroReferenceElement.getCanonicalText() : null;

    PsiElement firstLeaf = PsiTreeUtil.firstChild(psiElement);
    PsiElement lastLeaf = PsiTreeUtil.lastChild(psiElement);

    OCMacroForeignLeafPsiElement firstMacroLeaf = firstLeaf instanceof OCMacroForeignLeafPsiElement ? (OCMacroForeignLeafPsiElement)firstLeaf : null;
    OCMacroForeignLeafPsiElement lastMacroLeaf = lastLeaf instanceof OCMacroForeignLeafPsiElement ? (OCMacroForeignLeafPsiElement)lastLeaf : null;

    // -1 marks a first leaf that does not come from a macro argument, and that sends the method to
    // the whole-call range.
    int index = firstMacroLeaf != null ? firstMacroLeaf.getMacroArgumentIndex() : -1;
    if (lastMacroLeaf != null && index != -1 && index < call.getArguments().size()
      && firstMacroLeaf.getMacroName().equals(macroName) && lastMacroLeaf.getMacroName().equals(macroName)
      && index == lastMacroLeaf.getMacroArgumentIndex()) {
      OCMacroCallArgument argument = call.getArguments().get(index);

      // When this call itself lies inside an argument of a different, outer macro call, the outer
      // range is returned so the mapping reaches text as written.
      OCMacroRange outer = getRangeInMacroCall(call);
      if (outer != null && outer.getMacroCall() != call && outer.mapsToArguments()) {
        return outer;
      }

      // findElementAt takes the offset of a character, hence the end offset minus one: a leaf
      // spanning argument offsets [2,5) maps to the elements at offsets 2 and 4.
      return new OCMacroRange(call,
                              argument.findElementAt(firstMacroLeaf.getRangeInMacroArgument().getStartOffset()),
                              argument.findElementAt(lastMacroLeaf.getRangeInMacroArgument().getEndOffset() - 1));
    }

    // Covers the whole call, with no argument mapping.
    return new OCMacroRange(call);
  }

  public static void replaceDeclarationQualifiers(PsiElement dest, PsiElement source) {
    PsiElement child;
    // First pass: removes the existing specifiers, typedef and auto from dest, so that those from
    // source replace them rather than being added to them.
    // The next sibling is read before the deletion, which leaves the deleted child without one.
    for (child = dest.getFirstChild(); child != null; ) {
      PsiElement next = child.getNextSibling();
      IElementType tt = child.getNode().getElementType();
      if (OCTokenTypes.DECLARATION_SPECIFIERS_IN_TYPES.contains(tt)
          || tt == OCTokenTypes.TYPEDEF_KEYWORD || tt == OCTokenTypes.AUTO_KEYWORD) {
        OCChangeUtil.delete(child);
      }
      child = next;
    }

    // The anchor is dest's first non-whitespace child after the deletions; specifiers copied from
    // source are inserted before it.
    PsiElement anchor = PsiTreeUtil.skipSiblingsForward(dest.getFirstChild(), PsiWhiteSpace.class);
    for (child = source.getFirstChild(); child != null; ) {
      PsiElement nextSibling = child.getNextSibling();
      IElementType elementType = child.getNode().getElementType();
      // typedef goes at the very front of dest, followed by source's own whitespace or a new space
      // when source has none.
      if (elementType == OCTokenTypes.TYPEDEF_KEYWORD) {
        dest.addBefore(child, dest.getFirstChild());
        if (nextSibling instanceof PsiWhiteSpace) {
          OCChangeUtil.addHandlingMacros(dest, nextSibling, dest.getFirstChild().getNextSibling());
        } else if (anchor != null) {
          OCChangeUtil.addHandlingMacros(dest, OCElementFactory.spaceFromText(source), anchor);
        }
      } else if (OCTokenTypes.DECLARATION_SPECIFIERS_IN_TYPES.contains(elementType)
                 || elementType == OCTokenTypes.AUTO_KEYWORD) {
        // A space is added first when dest's last child is not whitespace.
        if (!(dest.getNode().getLastChildNode().getPsi() instanceof PsiWhiteSpace)) {
          OCChangeUtil.addHandlingMacros(dest, OCElementFactory.spaceFromText(source), null);
        }
        // Each specifier goes before the same anchor, so source order is kept: specifiers A then B
        // in source give "A B int x" from dest "int x".
        dest.addBefore(child, anchor);
        if (nextSibling instanceof PsiWhiteSpace) {
          OCChangeUtil.addHandlingMacros(dest, nextSibling, anchor);
        }  else if (anchor != null) {
          OCChangeUtil.addHandlingMacros(dest, OCElementFactory.spaceFromText(source), anchor);
        }
      }
      child = nextSibling;
    }
  }

  @Nullable
  public static VirtualFile getFilePath(PsiFile file) {
    // getOriginalFile maps a non-physical copy back to its source file; a null file, or one with
    // no virtual file, gives null.
    return file != null ? file.getOriginalFile().getVirtualFile() : null;
  }

  /**
   * Matches a whole camel-case word: "allocWithZone" and "alloc_x" start with "alloc", but
   * "allocate" does not because 'a' is lowercase; an exact match is also true.
   */
  public static boolean startsWithWord(String name, String word) {
    if (name.startsWith(word)) {
      if (name.length() == word.length()) {
        return true;
      }
      char nextChar = name.charAt(word.length());
      if (Character.isUpperCase(nextChar) || !Character.isLetterOrDigit(nextChar)) {
        return true;
      }
    }
    return false;
  }

  public static boolean endsWithIgnoringFirstLetterCase(String name, String suffix) {
    // An empty suffix always matches; otherwise only the suffix's first letter ignores case, so
    // "myCopy" ends with "copy" but "mycopY" does not end with "copy".
    if (suffix.isEmpty()) return true;
    if (name.length() < suffix.length()) return false;
    char firstSuffixLetter = Character.toLowerCase(suffix.charAt(0));
    char nameLetter = Character.toLowerCase(name.charAt(name.length() - suffix.length()));
    return firstSuffixLetter == nameLetter && name.endsWith(suffix.substring(1));
  }

  public static boolean isRetainMethod(OCCallable method) {
    // Retains by naming convention for methods, or by an explicit ns_returns_retained attribute on
    // the symbol; a null method gives false.
    if (method instanceof OCMethod && isRetainSelector(((OCMethod)method).getSelector())) {
      return true;
    }

    OCSymbol symbol = method != null ? method.getSymbol() : null;
    return (symbol != null && symbol.hasAttribute("ns_returns_retained"));
  }

  public static boolean isRetainSelector(String selector) {
    return selector.equals("retain") || startsWithWord(selector, "alloc") || startsWithWord(selector, "new") || startsWithWord(selector, "copy")
           || selector.endsWith("Copy");
  }

  public static boolean isReleaseSelector(String selector) {
    // The suffix test covers both "release" and "autorelease"; "drain" must match exactly.
    return selector.endsWith("release") || selector.equals("drain");
  }

  public static boolean isRetainCall(PsiElement element, boolean checkNestedCalls) {
    element = OCParenthesesUtils.diveIntoParenthesesAndCasts(element);
    // A conditional expression retains if either branch does.
    if (element instanceof OCConditionalExpression) {
      OCConditionalExpression condExpr = (OCConditionalExpression)element;
      return isRetainCall(condExpr.getPositiveExpression(), checkNestedCalls) || isRetainCall(condExpr.getNegativeExpression(), checkNestedCalls);
    }
    if (!(element instanceof OCSendMessageExpression)) {
      return false;
    }
    OCSendMessageExpression expression = (OCSendMessageExpression)element;
    if (OCElementUtil.isRetainSelector(expression.getMessageSelector())) return true;
    // Falls back to the ns_returns_retained attribute on the known responder, if one was resolved.
    OCMethodSymbol symbol = expression.getProbableResponders().getKnownResponder();
    // With checkNestedCalls, a retained receiver makes the call retaining unless the outer message
    // releases it: "[[X alloc] init]" is true, "[[x retain] release]" is false unless the
    // responder is marked.
    return (symbol != null && symbol.hasAttribute("ns_returns_retained") ||
            checkNestedCalls && !isReleaseCall(element) && isRetainCall(expression.getReceiverExpression(), true));
  }

  public static boolean isReleaseCall(PsiElement element) {
    // Same unwrapping as isRetainCall; only the selector decides, and no attribute or receiver is
    // checked.
    element = OCParenthesesUtils.diveIntoParenthesesAndCasts(element);
    if (element instanceof OCConditionalExpression) {
      OCConditionalExpression condExpr = (OCConditionalExpression)element;
      return isReleaseCall(condExpr.getPositiveExpression()) || isReleaseCall(condExpr.getNegativeExpression());
    }
    if (!(element instanceof OCSendMessageExpression)) {
      return false;
    }
    String selector = ((OCSendMessageExpression)element).getMessageSelector();
    return isReleaseSelector(selector);
  }

  /**
   * Significant means not a directive or macro call and not whitespace, a comment or an empty
   * name.
   */
  private static final Condition<PsiElement> ELEMENT_SIGNIFICANT_CONDITION = new Condition<PsiElement>() {
    public boolean value(PsiElement element) {
      return !(element instanceof OCDefineDirective)
        && !(element instanceof OCDirective)
        && !(element instanceof OCMacroCall)
             && ELEMENT_NON_WHITESPACE_CONDITION.value(element)
      ;
    }
  };

  /**
   * ELEMENT_SIGNIFICANT_CONDITION reads this field only inside value(), at call time, so declaring
   * it afterward is safe once class initialization is done.
   */
  private static final Condition<PsiElement> ELEMENT_NON_WHITESPACE_CONDITION = new Condition<PsiElement>() {
    public boolean value(PsiElement element) {
      return !(element instanceof OCEmptyName) &&
            !OCTokenTypes.WHITE_SPACE_OR_COMMENT_BIT_SET.contains(getElementType(element));
    }
  };

  public static boolean isElementEmpty(PsiElement element) {
    if (element instanceof LeafPsiElement) {
      // A leaf is empty when it is insignificant or has zero-length text.
      return !ELEMENT_SIGNIFICANT_CONDITION.value(element) || element.getTextLength() == 0;
    }
    // Only direct child nodes are inspected, leaves included (a null filter); a significant child
    // counts even when its own text is empty.
    for (ASTNode node : element.getNode().getChildren(null)) {
      PsiElement psi = node.getPsi();
      if (psi != null && ELEMENT_SIGNIFICANT_CONDITION.value(psi)) {
        return false;
      }
    }
    return true;
  }

  public static boolean isWhitespace(PsiElement element) {
    if (element instanceof LeafPsiElement) {
      return !ELEMENT_NON_WHITESPACE_CONDITION.value(element);
    }
    // Same scan as isElementEmpty, but directives and macro calls here count as real content.
    for (ASTNode node: element.getNode().getChildren(null)) {
      PsiElement psi = node.getPsi();
      if (psi != null && ELEMENT_NON_WHITESPACE_CONDITION.value(psi)) {
        return false;
      }
    }
    return true;
  }

  public static boolean areElementsEquivalent(PsiElement e1, PsiElement e2) {
    // Two empty OCElements match whatever their text.
    if (e1 instanceof OCElement && ((OCElement)e1).isEmpty() && e2 instanceof OCElement && ((OCElement)e2).isEmpty()) return true;

    // an element with empty text never matches one with non-empty text
    if ((e1.getTextLength() == 0) != (e2.getTextLength() == 0)) return false;
    return PsiEquivalenceUtil.areElementsEquivalent(e1, e2, null, new Comparator<PsiElement>() {
        public int compare(PsiElement o1, PsiElement o2) {
          return Comparing.compare(o1.getText(), o2.getText());
        }
    }, ELEMENT_SIGNIFICANT_CONDITION, false);
  }

  @Nullable
  public static PsiElement getPreviousNonEmptyElement(PsiElement element) {
    ASTNode node = element.getNode();
    // The element itself is returned when non-empty; otherwise the walk goes to earlier AST
    // siblings and gives null at the start of the parent.
    PsiElement psiElement = node.getPsi();
    while (psiElement != null && isElementEmpty(psiElement)) {
      node = node.getTreePrev();
      psiElement = node == null ? null : node.getPsi();
    }
    return psiElement;
  }

  @Nullable
  public static PsiElement getNextNonEmptyElement(PsiElement element) {
    ASTNode node = element.getNode();
    PsiElement psiElement = node.getPsi();
    while (psiElement != null && isElementEmpty(psiElement)) {
      // Mirrors getPreviousNonEmptyElement, moving to later siblings.
      node = node.getTreeNext();
      psiElement = node == null ? null : node.getPsi();
    }
    return psiElement;
  }


  @Nullable
  public static <T extends PsiElement> T getAdjacentParentOfType(@Nullable  PsiElement element, @NotNull Class<? extends T> aClass) {
    if (element == null) {
      return null;
    }
    // At each ancestor level, returns that element if it matches, or its previous sibling if that
    // matches and ends exactly at the original start offset: an ancestor sibling spanning [4,10)
    // is adjacent to an element starting at 10.
    int offset = element.getTextRange().getStartOffset();
    while (element != null) {
      if (aClass.isInstance(element)) return (T)element;
      PsiElement prevSibling = element.getPrevSibling();
      if (prevSibling != null && aClass.isInstance(prevSibling) && prevSibling.getTextRange().getEndOffset() == offset) return (T)prevSibling;

      if (element instanceof PsiFile) {
        return null;
      }
      element = element.getParent();
    }
    return null;
  }

  @Nullable
  public static <T extends PsiElement> T getAdjacentParentOfType(@Nullable PsiElement element, @NotNull Class<? extends T>... classes) {
    if (element == null) {
      return null;
    }
    int offset = element.getTextRange().getStartOffset();
    while (element != null) {
      PsiElement prevSibling = element.getPrevSibling();
      for (Class<? extends T> aClass : classes) {
        if (aClass.isInstance(element)) return (T)element;
        if (prevSibling != null && aClass.isInstance(prevSibling) && prevSibling.getTextRange().getEndOffset() == offset) {
          return (T)prevSibling;
        }
      }

      if (element instanceof PsiFile) {
        return null;
      }
      element = element.getParent();
    }
    return null;
  }

  public static TextRange getTrimmedRange(PsiElement element) {
    TextRange range = element.getTextRange();
    String text = element.getText();
    // Trimming applies only when the text length equals the range length; otherwise the range is
    // returned as is.
    if (text.length() != 0 && text.length() == range.getLength()) {
      int start = 0;
      int end = text.length() - 1;
      while (start <= end &&  text.charAt(start) <= ' ') {
        start++;
      }
      while (start <= end &&  text.charAt(end) <= ' ') {
        end--;
      }
      // Characters at or below ' ' are trimmed: "  ab\n" at [10,15) gives start 2 and end 3, hence
      // [12,14); all-whitespace text yields an empty range.
      return new TextRange(range.getStartOffset() + start, range.getEndOffset() + end - text.length() + 1);
    }
    return range;
  }

  private static boolean isCorrespondingMacroCall(PsiElement macroCall, PsiElement element) {
    if (!(macroCall instanceof OCMacroCall)) return false;
    PsiElement leaf = ((OCMacroCall)macroCall).getFirstExpansionLeaf();
    // The call corresponds when its first expansion leaf is element itself or lies inside it.
    return leaf != null && PsiTreeUtil.isAncestor(element, leaf, false);
  }

  public static String getTextWithMacros(PsiElement element) {
    // A null element yields empty text.
    if (element == null) return "";
    OCMacroRange range = getRangeInMacroCall(element);
    if (range == null) {
      // Outside any argument mapping, each preceding macro call whose expansion begins in this
      // element is prepended, moving outward until one does not correspond.
      PsiElement macroCall = getPrevSiblingOrParentSibling(element);
      if (isCorrespondingMacroCall(macroCall, element)) {
        StringBuilder result = new StringBuilder(element.getText());
        while (isCorrespondingMacroCall(macroCall, element) && macroCall != null) {
          result.insert(0, macroCall.getText());
          macroCall = getPrevSiblingOrParentSibling(macroCall);
        }
        return result.toString();
      }
      return element.getText();
    }

    // The argument range is in file offsets; shifting by the call's start indexes into the call's
    // text: a call at 100 with argument [104,107) gives substring(4,7).
    TextRange textRange = range.getArgumentRange();
    String callText = range.getMacroCall().getTextWithMacros();

    // Without an argument range, the whole call text stands for the element.
    if (textRange == null) {
      return callText;
    }
    textRange = textRange.shiftRight(-range.getMacroCall().getTextRange().getStartOffset());
    return callText.substring(textRange.getStartOffset(), textRange.getEndOffset());
  }

  @NotNull
  public static TextRange getRangeWithMacros(PsiElement element) {
    OCMacroRange range = getRangeInMacroCall(element);
    if (range == null) {
      // Outside a macro, the range is extended back to the start of the nearest non-empty
      // preceding macro call, if any.
      OCMacroCall macroCall = getElementMacroCall(element);
      TextRange textRange = element.getTextRange();
      if (macroCall != null) {
        TextRange range1 = new TextRange(macroCall.getTextOffset(), textRange.getEndOffset());
        if (range1 != null) return range1;
      }
      else if (textRange != null) return textRange;
    }
    else {
      // Inside a macro, the argument range wins, and the call's own range with macros is the
      // fallback.
      TextRange callRange = range.getMacroCall().getRangeWithMacros();
      TextRange textRange = range.getArgumentRange();

      if (textRange != null) {
        if (textRange != null) return textRange;
      }
      else if (callRange != null) return callRange;
    }
    // Reached only when the chosen range is null.
    throw new IllegalStateException();
  }

  public static boolean isEqualWithMacros(PsiElement element1, PsiElement element2) {
    // Comparing.equal is null-safe: two nulls, or equal elements, match.
    if (Comparing.equal(element1, element2)) return true;
    // Elements of different runtime classes never match.
    if (element1 == null || element2 == null || !Comparing.equal(element1.getClass(), element2.getClass())) return false;

    OCMacroRange range1 = getRangeInMacroCall(element1);
    // When an element maps to a macro argument, its mapped range is compared with the other
    // element's plain range.
    if (range1 != null && range1.mapsToArguments()) {
      return range1.getTextRange().equals(element2.getTextRange());
    }
    OCMacroRange range2 = getRangeInMacroCall(element2);
    if (range2 != null && range2.mapsToArguments()) {
      return range2.getTextRange().equals(element1.getTextRange());
    }

    // With neither element mapped to an argument, distinct elements are unequal even when their
    // text matches.
    return false;
  }

  public static TextRange getTextRangeWithoutComments(PsiElement element) {
    PsiElement child = element.getFirstChild();
    // Leading comments, and whitespace between them, are skipped only when the first child is a
    // comment; trailing comments stay in the range.
    if (child instanceof PsiComment) {
      while (child instanceof PsiComment || child instanceof PsiWhiteSpace) {
        child = child.getNextSibling();
      }
      // If the element holds only comments and whitespace, its full range is returned.
      if (child != null) {
        return new TextRange(child.getTextRange().getStartOffset(), element.getTextRange().getEndOffset());
      }
    }
    return element.getTextRange();
  }
}
