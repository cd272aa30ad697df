// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The references the descriptor's <psi.referenceContributor implementation="..."/> classes give.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.idea.PluginDescriptor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;

import org.w3c.dom.Element;

public class ReferenceProvidersRegistry {
  private static PsiReferenceRegistrar ourRegistrar;

  private static synchronized PsiReferenceRegistrar getRegistrar() {
    if (ourRegistrar == null) {
      ourRegistrar = new PsiReferenceRegistrar();
      for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.psi.referenceContributor")) {
        ((PsiReferenceContributor)PluginDescriptor.instantiate(element.getAttribute("implementation"))).registerReferenceProviders(ourRegistrar);
      }
    }
    return ourRegistrar;
  }

  public static PsiReference[] getReferencesFromProviders(PsiElement element) {
    return getRegistrar().getReferences(element);
  }
}
