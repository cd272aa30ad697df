// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;

public class XmlFileHighlighter implements SyntaxHighlighter {
}
