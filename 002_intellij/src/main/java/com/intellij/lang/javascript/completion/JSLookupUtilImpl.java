package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;

/**
 * Makes the lookup items of JavaScript completion: an item over the declaration, shown as its
 * name, with the priority it is ranked by.
 */
public class JSLookupUtilImpl {
  /** The item's priority (an Integer): the greater comes first. */
  public static final String PRIORITY = "js.priority";
  /** Whether the item is shown bold: a member of the class the completion runs in. */
  public static final String HIGHLIGHTED = "js.highlighted";
  /** The declared type shown by the item (ECMAScript 4 code, where types are written). */
  public static final String TYPE_TEXT = "js.typeText";

  /**
   * HIGHLIGHTED and TYPE_TEXT are set only when asked for; otherwise they are absent, not false or
   * empty.
   */
  public static LookupItem<PsiElement> createPrioritizedLookupItem(PsiElement element, String name, int priority, boolean bold, boolean ecma) {
    LookupItem<PsiElement> item = new LookupItem<PsiElement>(element, name);
    item.setAttribute(PRIORITY, priority);
    if (bold) item.setAttribute(HIGHLIGHTED, Boolean.TRUE);
    if (ecma) {
      // A function shows its return type and a variable its declared type. Any other element, or
      // one that declares no type, gets no type text.
      JSType type = element instanceof JSFunction ? ((JSFunction)element).getReturnType() :
                    element instanceof JSVariable ? ((JSVariable)element).getType() : JSType.NO_TYPE;
      if (type != JSType.NO_TYPE) item.setAttribute(TYPE_TEXT, type.getTypeText());
    }
    return item;
  }

  /** The priority of an item made here; 0 for any other. */
  public static int getPriority(Object item) {
    Object priority = item instanceof LookupItem ? ((LookupItem<?>)item).getAttribute(PRIORITY) : null;
    // A missing or non-Integer priority ranks as 0.
    return priority instanceof Integer ? (Integer)priority : 0;
  }
}
