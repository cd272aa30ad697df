// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The web browsers the IDE knows.
package com.intellij.ide.browsers;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class BrowsersConfiguration {
  public enum BrowserFamily {
    EXPLORER("Internet Explorer"), SAFARI("Safari"), OPERA("Opera"), FIREFOX("Firefox"), CHROME("Chrome");

    private final String myName;

    BrowserFamily(String name) {
      myName = name;
    }

    public String getName() {
      return myName;
    }

    public Icon getIcon() {
      return IconLoader.getIcon("/xml/browsers/" + name().toLowerCase() + "16.png");
    }
  }
}
