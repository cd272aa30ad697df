// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The indent fields of a language's code style page: indent and tab size.
package com.intellij.application.options;

public class IndentOptionsEditor {
}
