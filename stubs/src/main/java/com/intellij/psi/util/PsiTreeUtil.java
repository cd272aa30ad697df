// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

/**
 * Unlike the platform, whose upward walks stop at the containing file, isAncestor and both
 * getNonStrictParentOfType forms here climb on past the file to whatever its getParent returns.
 * The getParentOfType form that takes several classes does too, even when handed a file, for which
 * the platform returns null at once.
 */
public class PsiTreeUtil {
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict) {
    if (element == null) return null;
    if (strict) element = element.getParent();
    while (element != null && !aClass.isInstance(element)) {
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    return aClass.cast(element);
  }

  public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
      T found = findChildOfType(child, aClass);
      if (found != null) return found;
    }
    return null;
  }

  public static PsiElement prevLeaf(PsiElement element) {
    PsiElement prev = element.getPrevSibling();
    while (prev == null) {
      element = element.getParent();
      if (element == null || element instanceof PsiFile) return null;
      prev = element.getPrevSibling();
    }
    while (prev.getLastChild() != null) prev = prev.getLastChild();
    return prev;
  }

  public static PsiElement nextLeaf(PsiElement element) {
    PsiElement next = element.getNextSibling();
    while (next == null) {
      element = element.getParent();
      if (element == null || element instanceof PsiFile) return null;
      next = element.getNextSibling();
    }
    while (next.getFirstChild() != null) next = next.getFirstChild();
    return next;
  }

  public static PsiElement nextVisibleLeaf(PsiElement element) {
    PsiElement next = nextLeaf(element);
    while (next != null && (next instanceof PsiWhiteSpace || next.getTextLength() == 0)) next = nextLeaf(next);
    return next;
  }

  /**
   * The nearest element of the class among the element and its contexts (for a file made from a
   * fragment, the element the fragment stands in).
   */
  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<T> aClass, boolean strict) {
    if (element == null) return null;
    if (strict) element = element.getContext();
    while (element != null && !aClass.isInstance(element)) {
      element = element.getContext();
    }
    return aClass.cast(element);
  }

  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<T> aClass) {
    return getContextOfType(element, aClass, true);
  }

  public static PsiElement firstChild(PsiElement element) {
    while (element.getFirstChild() != null) element = element.getFirstChild();
    return element;
  }

  public static PsiElement lastChild(PsiElement element) {
    while (element.getLastChild() != null) element = element.getLastChild();
    return element;
  }

  public static PsiElement skipSiblingsForward(PsiElement element, Class... classes) {
    if (element == null) return null;
    for (PsiElement next = element.getNextSibling(); next != null; next = next.getNextSibling()) {
      boolean skip = false;
      for (Class each : classes) {
        if (each.isInstance(next)) skip = true;
      }
      if (!skip) return next;
    }
    return null;
  }

  public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    if (ancestor == null || element == null) return false;
    if (strict) element = element.getParent();
    for (; element != null; element = element.getParent()) {
      if (element == ancestor) return true;
    }
    return false;
  }

  /** The previous leaf; with skipEmptyElements, leaves of no text are passed over. */
  public static PsiElement prevLeaf(PsiElement element, boolean skipEmptyElements) {
    PsiElement prev = prevLeaf(element);
    while (skipEmptyElements && prev != null && prev.getTextLength() == 0) prev = prevLeaf(prev);
    return prev;
  }

  /** Hands the element and its descendants, depth first, to the processor until it returns false. */
  public static boolean processElements(PsiElement element, com.intellij.psi.search.PsiElementProcessor<PsiElement> processor) {
    if (element == null) return true;
    if (!processor.execute(element)) return false;
    for (PsiElement child : element.getChildren()) {
      if (!processElements(child, processor)) return false;
    }
    return true;
  }

  /** The nearest element that holds both, each counting as holding itself. */
  public static PsiElement findCommonParent(PsiElement element1, PsiElement element2) {
    for (PsiElement parent = element1; parent != null; parent = parent.getParent()) {
      if (isAncestor(parent, element2, false)) return parent;
    }
    return null;
  }
  /** The first ancestor of the element that is none of the classes. */
  public static PsiElement skipParentsOfType(PsiElement element, Class... parentClasses) {
    for (PsiElement each = element == null ? null : element.getParent(); each != null; each = each.getParent()) {
      boolean skip = false;
      for (Class aClass : parentClasses) skip |= aClass.isInstance(each);
      if (!skip) return each;
    }
    return null;
  }

  /** The children of the class, as an array of it. */
  @SuppressWarnings("unchecked")
  public static <T> T[] getChildrenOfType(PsiElement element, Class<T> aClass) {
    java.util.List<T> result = new java.util.ArrayList<T>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result.toArray((T[])java.lang.reflect.Array.newInstance(aClass, result.size()));
  }

  /** The children of the class, as a list of it. */
  public static <T extends PsiElement> java.util.List<T> getChildrenOfTypeAsList(PsiElement element, Class<T> aClass) {
    return java.util.Arrays.asList(getChildrenOfType(element, aClass));
  }

  /** The descendants of the element of the class, in tree order. */
  public static <T extends PsiElement> java.util.Collection<T> findChildrenOfType(PsiElement element, Class<T> aClass) {
    java.util.List<T> result = new java.util.ArrayList<T>();
    for (PsiElement child = element == null ? null : element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
      result.addAll(findChildrenOfType(child, aClass));
    }
    return result;
  }

  /** The nearest strict parent of one of the classes. */
  @SafeVarargs
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<? extends T>... classes) {
    for (PsiElement each = element == null ? null : element.getParent(); each != null; each = each.getParent()) {
      for (Class<? extends T> aClass : classes) {
        if (aClass.isInstance(each)) return aClass.cast(each);
      }
    }
    return null;
  }

  /** The element itself or its nearest parent of one of the classes. */
  @SafeVarargs
  public static PsiElement getNonStrictParentOfType(PsiElement element, Class<? extends PsiElement>... classes) {
    for (; element != null; element = element.getParent()) {
      for (Class<? extends PsiElement> each : classes) {
        if (each.isInstance(element)) return element;
      }
    }
    return null;
  }

  public static <T extends PsiElement> T getPrevSiblingOfType(PsiElement sibling, Class<T> aClass) {
    for (PsiElement each = sibling == null ? null : sibling.getPrevSibling(); each != null; each = each.getPrevSibling()) {
      if (aClass.isInstance(each)) return aClass.cast(each);
    }
    return null;
  }

  public static <T extends PsiElement> T getNextSiblingOfType(PsiElement sibling, Class<T> aClass) {
    for (PsiElement each = sibling == null ? null : sibling.getNextSibling(); each != null; each = each.getNextSibling()) {
      if (aClass.isInstance(each)) return aClass.cast(each);
    }
    return null;
  }

  /**
   * The nearest element of one of the classes among the element (unless strict) and its contexts.
   */
  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getContextOfType(PsiElement element, boolean strict, Class<? extends T>... classes) {
    if (element == null) return null;
    if (strict) element = element.getContext();
    for (; element != null; element = element.getContext()) {
      for (Class<? extends T> each : classes) {
        if (each.isInstance(element)) return (T)element;
      }
    }
    return null;
  }

  /** The nearest parent of the class that lies below the nearest parent of any stop class. */
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict, Class<? extends PsiElement>... stopAt) {
    if (element == null) return null;
    if (strict) element = element.getParent();
    while (element != null && !aClass.isInstance(element)) {
      if (element instanceof PsiFile) return null;
      for (Class<? extends PsiElement> stop : stopAt) {
        if (stop.isInstance(element)) return null;
      }
      element = element.getParent();
    }
    return aClass.cast(element);
  }

  /** The nearest context of any of the classes. */
  public static PsiElement getContextOfType(PsiElement element, Class<? extends PsiElement>... classes) {
    return getContextOfType(element, true, classes);
  }

  /** The nearest context of the class that lies below the nearest context of any stop class. */
  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<T> aClass, boolean strict, Class<? extends PsiElement>... stopAt) {
    if (element == null) return null;
    if (strict) element = element.getContext();
    while (element != null && !aClass.isInstance(element)) {
      if (isInstanceOfAny(element, stopAt)) return null;
      element = element.getContext();
    }
    return aClass.cast(element);
  }

  private static boolean isInstanceOfAny(PsiElement element, Class<? extends PsiElement>[] classes) {
    for (Class<? extends PsiElement> each : classes) {
      if (each.isInstance(element)) return true;
    }
    return false;
  }
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getNonStrictParentOfType(PsiElement element, Class<T> aClass) {
    for (PsiElement e = element; e != null; e = e.getParent()) {
      if (aClass.isInstance(e)) return (T)e;
    }
    return null;
  }
}
