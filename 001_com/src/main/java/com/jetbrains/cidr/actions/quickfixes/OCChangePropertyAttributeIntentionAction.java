/*
 * Quick fix that edits the attribute list of an @property declaration, taking the property either
 * straight from a PSI element or from the definition of a property symbol. If an attribute named
 * like the 'from' attribute exists, it is replaced by the 'to' text, or removed together with a
 * neighbouring comma when there is no 'to'. Otherwise the 'to' text is added to the end of the
 * list, or in a new parenthesized list after the @property keyword.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCProperty;
import com.jetbrains.objc.psi.OCPropertyAttribute;
import com.jetbrains.objc.psi.OCPropertyAttributesList;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol.PropertyAttribute;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Changes one attribute of a property to another (e.g. assign to retain), adds it where the
 * property has none to change, or removes it when there is nothing to change it to.
 */
public class OCChangePropertyAttributeIntentionAction extends OCQuickFix {
  /**
   * Set only by the constructor that takes a PSI property, and the symbol is null in that case.
   */
  @Nullable private final OCProperty myProperty;
  @Nullable private final OCPropertySymbol mySymbol;
  @Nullable private final PropertyAttribute myFrom;
  @Nullable private final PropertyAttribute myTo;
  /**
   * Appended as " = " plus the value, e.g. a token named getter with value isOn gives "getter =
   * isOn".
   */
  @Nullable private final String myValue;
  /**
   * When set, it takes the place of the symbol's name in the menu text.
   */
  @Nullable private final String mySubject;

  public OCChangePropertyAttributeIntentionAction(@NotNull OCProperty property, @Nullable PropertyAttribute from, @Nullable PropertyAttribute to) {
    this(property, null, from, to, null, null);
  }

  public OCChangePropertyAttributeIntentionAction(@NotNull OCPropertySymbol symbol, @Nullable PropertyAttribute from,
                                                  @Nullable PropertyAttribute to, @Nullable String value) {
    this(null, symbol, from, to, value, null);
  }

  public OCChangePropertyAttributeIntentionAction(@NotNull OCPropertySymbol symbol, @Nullable PropertyAttribute from,
                                                  @Nullable PropertyAttribute to, @Nullable String value, @Nullable String subject) {
    this(null, symbol, from, to, value, subject);
  }

  private OCChangePropertyAttributeIntentionAction(@Nullable OCProperty property, @Nullable OCPropertySymbol symbol,
                                                   @Nullable PropertyAttribute from, @Nullable PropertyAttribute to,
                                                   @Nullable String value, @Nullable String subject) {
    myProperty = property;
    mySymbol = symbol;
    myFrom = from;
    myTo = to;
    myValue = value;
    mySubject = subject;
  }

  @Override
  protected String getTextInternal() {
    String what = mySubject != null ? mySubject : mySymbol != null ? mySymbol.getNameWithKindLowercase() : "property";
    if (myTo == null) return "Remove '" + myFrom.getTokenName() + "' attribute of " + what;
    return (myFrom == null ? "Add '" : "Change '" + myFrom.getTokenName() + "' to '") + attributeText() + "' attribute of " + what;
  }

  @NotNull
  public String getFamilyName() {
    return "Change property attribute";
  }

  private String attributeText() {
    return myTo.getTokenName() + (myValue != null ? " = " + myValue : "");
  }

  @Nullable
  private OCProperty getProperty() {
    // A PSI property given directly counts only while it is still valid; in that case there is no
    // fallback to the symbol.
    if (myProperty != null) return myProperty.isValid() ? myProperty : null;
    PsiElement definition = mySymbol == null ? null : mySymbol.locateDefinition();
    // Walks up from the symbol's definition, the definition itself included.
    return PsiTreeUtil.getParentOfType(definition, OCProperty.class, false);
  }

  @Override
  protected boolean isAvailable() {
    // At least one of the two attributes must be set.
    return getProperty() != null && (myFrom != null || myTo != null);
  }

  @Override
  protected void invoke(PsiFile file) {
    OCProperty property = getProperty();
    if (property == null) return;
    PsiFile propertyFile = property.getContainingFile();
    OCPropertyAttributesList list = property.getPropertyAttributesList();
    OCPropertyAttribute attribute = null;
    if (list != null && myFrom != null) {
      for (OCPropertyAttribute each : list.getAttributes()) {
        // Attributes are compared by token name; if several match, the last one is used.
        if (myFrom.getTokenName().equals(each.getName())) attribute = each;
      }
    }
    if (attribute != null) {
      int start = attribute.getTextRange().getStartOffset();
      int end = attribute.getTextRange().getEndOffset();
      if (myTo == null) {
        // The attribute goes with the comma that separates it from its neighbour.
        String text = propertyFile.getText();
        int after = end;
        while (after < text.length() && Character.isWhitespace(text.charAt(after))) after++;
        // A following comma is removed first, e.g. removing nonatomic from "(nonatomic, assign)"
        // deletes "nonatomic," and leaves "( assign)".
        if (after < text.length() && text.charAt(after) == ',') end = after + 1;
        else {
          // Otherwise the preceding comma goes, e.g. removing assign from "(nonatomic, assign)"
          // leaves "(nonatomic)".
          int before = start - 1;
          while (before > 0 && Character.isWhitespace(text.charAt(before))) before--;
          if (text.charAt(before) == ',') start = before;
        }
      }
      OCChangeTextIntentionAction.replaceText(propertyFile, start, end, myTo == null ? "" : attributeText());
    }
    else if (myTo != null) {
      if (list != null) {
        // Inserts just before the list's last character, taken as its closing parenthesis; a comma
        // separator is added only when the list already has attributes.
        int end = list.getTextRange().getEndOffset() - 1;
        boolean empty = list.getAttributes().isEmpty();
        OCChangeTextIntentionAction.replaceText(propertyFile, end, end, (empty ? "" : ", ") + attributeText());
      }
      else {
        // Without a list the offset lies right after the "@property" keyword the property's text
        // starts with, e.g. "@property int x" becomes "@property (assign) int x" for the attribute
        // text assign.
        int offset = property.getTextRange().getStartOffset() + "@property".length();
        OCChangeTextIntentionAction.replaceText(propertyFile, offset, offset, " (" + attributeText() + ")");
      }
    }
  }
}
