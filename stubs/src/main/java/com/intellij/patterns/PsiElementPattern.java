// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A PSI element of a class that meets the with() conditions and lies inside() an element of a
// pattern (any ancestor, itself included).
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> implements ElementPattern<T> {
  private final Class<T> myClass;
  private final List<PatternCondition<? super T>> myConditions = new ArrayList<PatternCondition<? super T>>();
  private final List<ElementPattern<?>> myInside = new ArrayList<ElementPattern<?>>();

  protected PsiElementPattern(Class<T> aClass) {
    myClass = aClass;
  }

  @SuppressWarnings("unchecked")
  public Self with(PatternCondition<? super T> condition) {
    myConditions.add(condition);
    return (Self)this;
  }

  @SuppressWarnings("unchecked")
  public Self inside(ElementPattern<? extends PsiElement> pattern) {
    myInside.add(pattern);
    return (Self)this;
  }

  @SuppressWarnings("unchecked")
  public boolean accepts(Object o, ProcessingContext context) {
    if (!myClass.isInstance(o)) return false;
    for (PatternCondition<? super T> condition : myConditions) {
      if (!((PatternCondition<T>)condition).accepts((T)o, context)) return false;
    }
    for (ElementPattern<?> pattern : myInside) {
      boolean found = false;
      for (PsiElement element = (PsiElement)o; element != null && !found; element = element.getParent()) found = pattern.accepts(element, context);
      if (!found) return false;
    }
    return true;
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    protected Capture(Class<T> aClass) {
      super(aClass);
    }
  }

  /** The element's parent is of the class. */
  public Self withParent(final Class<? extends PsiElement> parentClass) {
    return with(new PatternCondition<T>("withParent") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        return parentClass.isInstance(element.getParent());
      }
    });
  }
}
