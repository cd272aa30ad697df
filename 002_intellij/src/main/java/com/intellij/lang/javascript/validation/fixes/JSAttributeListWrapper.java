/*
 * Holds the access type and modifiers read from an ECMAScript 4 attribute list and lets callers
 * drop or change the access type. applyTo then rebuilds the list from text and puts it on a
 * declaration. The source list is read only once, in the constructor, so later changes to it are
 * not seen here.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The attributes of an ECMAScript 4 declaration (access and modifiers) as they are to be written:
 * changed here, then put on a declaration.
 */
public class JSAttributeListWrapper {
  /**
   * A null access type means no access keyword is written.
   */
  private JSAttributeList.AccessType myAccessType;
  /**
   * Filled in the order of ModifierType.values(), which is also the order applyTo writes them in.
   */
  private final List<JSAttributeList.ModifierType> myModifiers = new ArrayList<JSAttributeList.ModifierType>();

  public JSAttributeListWrapper(JSAttributeList attributeList) {
    // A null list leaves no access type and no modifiers.
    if (attributeList == null) return;
    myAccessType = attributeList.getAccessType();
    for (JSAttributeList.ModifierType modifier : JSAttributeList.ModifierType.values()) {
      if (attributeList.hasModifier(modifier)) myModifiers.add(modifier);
    }
  }

  public void removeAccessModifier() {
    myAccessType = null;
  }

  public void overrideAccessType(JSAttributeList.AccessType accessType) {
    myAccessType = accessType;
  }

  /** Writes the attributes in place of the declaration's attribute list, or before the declaration when it has none. */
  public void applyTo(JSAttributeListOwner owner) {
    StringBuilder text = new StringBuilder();
    // PACKAGE_LOCAL is written as internal, and any other access type as its lowercase enum name,
    // so PUBLIC becomes public.
    if (myAccessType != null) text.append(myAccessType == JSAttributeList.AccessType.PACKAGE_LOCAL ? "internal" : myAccessType.name().toLowerCase(Locale.ENGLISH));
    for (JSAttributeList.ModifierType modifier : myModifiers) text.append(text.length() > 0 ? " " : "").append(modifier.name().toLowerCase(Locale.ENGLISH));
    // Parses a throwaway declaration such as "public static function dummy() {}" only to get an
    // attribute list node in the owner's dialect.
    PsiElement declaration = JSChangeUtil.createJSTreeFromText(owner.getProject(), text + " function dummy() {}", JSUtils.getDialect(owner)).getPsi();
    JSAttributeList attributes = declaration instanceof JSAttributeListOwner ? ((JSAttributeListOwner)declaration).getAttributeList() : null;
    // When the parsed text yields no attribute list, the owner is left unchanged.
    if (attributes == null) return;
    if (owner.getAttributeList() != null) owner.getAttributeList().replace(attributes);
    else owner.addBefore(attributes, owner.getFirstChild());
  }
}
