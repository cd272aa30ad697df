// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.psi.PsiReference;

/**
 * An interface in this stub; the platform's FileReference is a class.
 */
public interface FileReference extends PsiReference {
}
