// Stand-in for the IDE platform's interface of this name: a file read as plain text.
package com.intellij.psi;

public interface PsiPlainTextFile extends PsiFile {
}
