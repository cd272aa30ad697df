// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.completion;

/**
 * What completion is about to start with, for the contributors' beforeCompletion: the identifier
 * put at the caret in the file's copy, so that the place parses as a name though none is typed yet.
 */
public class CompletionInitializationContext {
  public static final String DUMMY_IDENTIFIER = "DummyIdentifierAtCaret ";
  private String myDummyIdentifier = DUMMY_IDENTIFIER;

  public String getDummyIdentifier() {
    return myDummyIdentifier;
  }

  public void setDummyIdentifier(String dummyIdentifier) {
    myDummyIdentifier = dummyIdentifier;
  }
}
