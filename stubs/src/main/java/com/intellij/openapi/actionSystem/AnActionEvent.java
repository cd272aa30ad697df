// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.actionSystem;

public class AnActionEvent {
  private final DataContext myDataContext;

  public AnActionEvent(DataContext dataContext) {
    myDataContext = dataContext;
  }

  public DataContext getDataContext() {
    return myDataContext;
  }

  public <T> T getData(DataKey<T> key) {
    return key.getData(myDataContext);
  }

  private final Presentation myPresentation = new Presentation();

  public Presentation getPresentation() {
    return myPresentation;
  }
}
