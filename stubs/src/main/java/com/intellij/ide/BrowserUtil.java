// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide;

import java.awt.Desktop;
import java.net.URI;

public class BrowserUtil {
  public static void launchBrowser(String url) {
    try {
      Desktop.getDesktop().browse(new URI(url));
    }
    catch (Exception e) {
      System.out.println("Open in a browser: " + url);
    }
  }
}
