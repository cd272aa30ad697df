package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.symbols.OCFieldVisibility;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithParent;

import org.jetbrains.annotations.NotNull;

/**
 * Makes an instance variable visible where it is used: the visibility directive (@public,
 * @protected, @package) goes before its declaration; for a C++ member the access specifier.
 */
public class OCChangeFieldVisibilityIntentionAction extends OCQuickFix {
  private final OCSymbol mySymbol;
  private final OCFieldVisibility myVisibility;

  public OCChangeFieldVisibilityIntentionAction(@NotNull OCSymbol symbol, @NotNull OCFieldVisibility visibility) {
    mySymbol = symbol;
    myVisibility = visibility;
  }

  @Override
  protected String getTextInternal() {
    return "Make " + mySymbol.getNameWithKindLowercase() + " " + myVisibility.name().toLowerCase();
  }

  @NotNull
  public String getFamilyName() {
    return "Change visibility";
  }

  private PsiElement getDeclaration() {
    // False lets the definition itself count when it is the declaration.
    return PsiTreeUtil.getParentOfType(mySymbol.locateDefinition(), OCDeclaration.class, false);
  }

  @Override
  protected boolean isAvailable() {
    return getDeclaration() != null;
  }

  @Override
  protected void invoke(PsiFile file) {
    PsiElement declaration = getDeclaration();
    if (declaration == null) return;
    int offset = declaration.getTextRange().getStartOffset();
    // A member with a parent that is not an instance variable is treated as a C++ member and gets
    // access specifiers, not directives.
    if (!(mySymbol instanceof OCInstanceVariableSymbol) && mySymbol instanceof OCSymbolWithParent) {
      // a C++ member goes into a section of its own, the members after it keep the one they had
      OCFieldVisibility declared = OCFieldVisibility.getDeclaredVisibility((OCSymbolWithParent)mySymbol);
      // The old specifier goes right after the member, so "private: int a; int b;" becomes
      // "public: int a; private: int b;".
      if (declared != null) addAccessSpecifier(declaration, declared, declaration);
      // After the previous sibling means just before the member.
      addAccessSpecifier(declaration, myVisibility, declaration.getPrevSibling());
      return;
    }
    PsiFile containingFile = declaration.getContainingFile();
    int end = declaration.getTextRange().getEndOffset();
    OCFieldVisibility declared = mySymbol instanceof OCSymbolWithParent
                                 ? OCFieldVisibility.getDeclaredVisibility((OCSymbolWithParent)mySymbol) : null;
    // The end is edited before the start, so both offsets, taken from the unchanged text, stay
    // valid.
    if (declared != null) {
      // the instance variables after it keep the visibility they had
      OCChangeTextIntentionAction.replaceText(containingFile, end, end, " @" + declared.name().toLowerCase());
    }
    OCChangeTextIntentionAction.replaceText(containingFile, offset, offset,
                                            "@" + myVisibility.name().toLowerCase() + " ");
  }

  /** Adds the access specifier ("public:") of the visibility to the member's class after the anchor, as the formatter then lays it out. */
  private static void addAccessSpecifier(PsiElement member, OCFieldVisibility visibility, PsiElement anchor) {
    String name = visibility.name().toLowerCase();
    // A small class is parsed so that the keyword and its colon exist as real tree elements to
    // copy.
    PsiElement keyword = OCElementFactory.typeElementFromText("class A { " + name + ": }", member).getFirstChild().getFirstChild();
    while (!keyword.getText().equals(name)) keyword = keyword.getNextSibling();
    // The element after the keyword, its colon, goes after the anchor first, then the keyword
    // before it, giving "public:".
    member.getParent().addBefore(keyword, member.getParent().addAfter(keyword.getNextSibling(), anchor));
  }
}
