package com.jetbrains.objc.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Collections;

import org.jetbrains.annotations.Nullable;

/**
 * An @interface, @implementation or @protocol, or a @class forward declaration.
 */
public interface OCClassDeclaration extends OCElement, OCSymbolDeclarator<OCClassSymbol>, PsiNameIdentifierOwner {
  /**
   * The class's name.
   */
  String getName();

  /**
   * The object type of the class, from its interface: what Generate and Override/Implement take its
   * members from. Null where no interface of the class is known.
   */
  @Nullable
  default OCObjectType getType() {
    return getType(true);
  }

  /**
   * Null when there is no class symbol or the symbol has no interface.
   */
  default OCObjectType getType(boolean withProtocols) {
    OCSymbol symbol = this instanceof OCSymbolDeclarator ? ((OCSymbolDeclarator<?>)this).getSymbol() : null;
    OCInterfaceSymbol interfaceSymbol = symbol instanceof OCClassSymbol ? ((OCClassSymbol)symbol).getInterface() : null;
    // The type is built from the interface alone, with both protocol lists empty.
    return interfaceSymbol == null ? null : new OCObjectType(interfaceSymbol, Collections.<OCProtocolSymbol>emptyList(),
                                                             Collections.<OCProtocolSymbol>emptyList());
  }

  /**
   * The class's symbol, or null when the symbol table has none for it.
   */
  @org.jetbrains.annotations.Nullable
  com.jetbrains.objc.symbols.OCClassSymbol getSymbol();

  /**
   * The category name of a category's interface or implementation ("" for a class extension),
   * null for a class itself.
   */
  @Nullable
  default String getCategory() {
    OCClassSymbol symbol = getSymbol();
    return symbol == null ? null : symbol.getCategoryName();
  }

  /**
   * Where the class's methods begin: at its first method (or property, with properties), else at
   * its "@end".
   */
  default int getMethodsStartOffset(boolean withProperties) {
    // Only direct children are scanned, in source order.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // && binds tighter than ||, so withProperties gates only the property test.
      if (child instanceof OCMethod || withProperties && child instanceof OCProperty || "@end".equals(child.getText())) {
        return child.getTextRange().getStartOffset();
      }
    }
    // With no method and no "@end", as in an unclosed class, this is the end of the declaration.
    return getTextRange().getEndOffset();
  }

  /**
   * The member after which a declaration of the member fits: the last method for a method, the
   * last property for a property; null when the class has none.
   */
  @Nullable
  default com.intellij.psi.PsiElement getBestMemberPlace(com.jetbrains.objc.symbols.OCMemberSymbol member) {
    // A property goes after properties; any other member goes after methods.
    Class<?> kind = member instanceof com.jetbrains.objc.symbols.OCPropertySymbol ? OCProperty.class : OCMethod.class;
    com.intellij.psi.PsiElement result = null;
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // The last match is kept, so the result is the last such direct child.
      if (kind.isInstance(child)) result = child;
    }
    return result;
  }

  /**
   * Where new method declarations go: an initializer before the methods; else after the member of
   * the class that holds the anchor, else before "@end".
   */
  default int getMethodsInsertPosition(boolean initializer, @Nullable com.intellij.psi.PsiElement anchor, int offset) {
    // An initializer goes before the first method; properties are not counted.
    if (initializer) return getMethodsStartOffset(false);
    String text = getContainingFile().getText();
    // Walks up from the anchor to the direct member method or property of this class that holds
    // it.
    for (com.intellij.psi.PsiElement each = anchor; each != null && each != this; each = each.getParent()) {
      if (each.getParent() != this || !(each instanceof OCMethod || each instanceof OCProperty)) continue;
      int end = each.getTextRange().getEndOffset();
      // Skips one newline after the member so new text starts on its own line; e.g. a member
      // ending at 120 with '\n' there gives 121.
      return end < text.length() && text.charAt(end) == '\n' ? end + 1 : end;
    }
    // Scanned from the end, so the last "@end" child is used.
    for (com.intellij.psi.PsiElement child = getLastChild(); child != null; child = child.getPrevSibling()) {
      if ("@end".equals(child.getText())) return child.getTextRange().getStartOffset();
    }
    // With no "@end", this is the end of the declaration.
    return getTextRange().getEndOffset();
  }

  /**
   * The protocols the class adopts, "<A, B>" (an empty list where it adopts none).
   */
  @Nullable
  default OCProtocolList getProtocolList() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof OCProtocolList) return (OCProtocolList)child;
    }
    return null;
  }

  /** The braced instance variables of the class (an empty list where it has no braces), null where the parser made none. */
  @Nullable
  default OCInstanceVariablesList getInstanceVariablesList() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof OCInstanceVariablesList) return (OCInstanceVariablesList)child;
    }
    return null;
  }
}
