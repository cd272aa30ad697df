// Stand-in for the IDE platform's interface of this name: the view provider of a language
// injected into a host's text. This host injects no language, so nothing implements it.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.psi.FileViewProvider;

public interface InjectedFileViewProvider extends FileViewProvider {
}
