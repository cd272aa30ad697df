// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.content;

public class ContentManagerEvent {
  private final ContentManager mySource;
  private final Content myContent;
  private boolean myConsumed;

  public ContentManagerEvent(ContentManager source, Content content) {
    mySource = source;
    myContent = content;
  }

  public Content getContent() {
    return myContent;
  }

  public void consume() {
    myConsumed = true;
  }

  public boolean isConsumed() {
    return myConsumed;
  }
}
