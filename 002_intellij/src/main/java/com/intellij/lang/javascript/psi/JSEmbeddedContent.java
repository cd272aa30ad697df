package com.intellij.lang.javascript.psi;

/**
 * JavaScript embedded in a file of another language (the content of a script tag).
 */
public interface JSEmbeddedContent extends JSElement {
}
