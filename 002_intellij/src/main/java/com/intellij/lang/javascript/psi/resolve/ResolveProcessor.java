package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the declarations of a name (every named one, when the name is null) that a class or
 * scope hands it, in their order.
 */
public class ResolveProcessor implements PsiScopeProcessor {
  private final String myName;
  private final List<PsiElement> myResults = new ArrayList<PsiElement>();
  private boolean myToProcessMembers = true;
  private boolean myToProcessHierarchy;
  private boolean myLocalResolve;

  public ResolveProcessor(String name) {
    this(name, null);
  }

  public ResolveProcessor(String name, PsiElement place) {
    myName = name;
  }

  public boolean execute(PsiElement element, ResolveState state) {
    if (!myToProcessMembers || !(element instanceof PsiNamedElement)) return true;
    String name = ((PsiNamedElement)element).getName();
    if (name != null && (myName == null || myName.equals(name))) myResults.add(element);
    // a local resolve stops at the nearest declaration of the name
    return !(myLocalResolve && myName != null && !myResults.isEmpty());
  }

  public List<PsiElement> getResults() {
    return myResults;
  }

  public PsiElement getResult() {
    return myResults.isEmpty() ? null : myResults.get(0);
  }

  public void setToProcessMembers(boolean toProcessMembers) {
    myToProcessMembers = toProcessMembers;
  }

  public void setToProcessHierarchy(boolean toProcessHierarchy) {
    myToProcessHierarchy = toProcessHierarchy;
  }

  public boolean isToProcessHierarchy() {
    return myToProcessHierarchy;
  }

  public void setLocalResolve(boolean localResolve) {
    myLocalResolve = localResolve;
  }

  /** The generic type's name without its argument: Vector.<int> gives Vector. */
  public static String fixGenericTypeName(String name) {
    int generic = name == null ? -1 : name.indexOf(".<");
    return generic < 0 ? name : name.substring(0, generic);
  }
}
