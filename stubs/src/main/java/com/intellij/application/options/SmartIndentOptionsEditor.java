// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The indent fields with the continuation indent besides.
package com.intellij.application.options;

public class SmartIndentOptionsEditor extends IndentOptionsEditor {
}
