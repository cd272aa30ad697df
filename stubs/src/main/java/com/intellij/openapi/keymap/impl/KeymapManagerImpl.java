// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The active keymap, stored in the config folder (options/keymap.xml). At the first start, when
// none is stored, it is the default keymap of the registered DefaultKeymap component.
package com.intellij.openapi.keymap.impl;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeymapManagerImpl {
  private static final Logger LOG = Logger.getInstance("#com.intellij.openapi.keymap.impl.KeymapManagerImpl");
  private static KeymapManagerImpl ourInstance;
  private final KeymapImpl myActiveKeymap = new KeymapImpl();

  private KeymapManagerImpl() {
    File file = new File(PathManager.getConfigPath(), "options/keymap.xml");
    try {
      Matcher stored = file.exists() ? Pattern.compile("<active_keymap name=\"([^\"]*)\"").matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
      if (stored != null && stored.find()) {
        myActiveKeymap.setName(stored.group(1));
        return;
      }
      DefaultKeymap defaultKeymap = DefaultKeymap.getInstance();
      myActiveKeymap.setName(defaultKeymap == null ? "$default" : defaultKeymap.getDefaultKeymapName());
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), ("<application>\n  <component name=\"KeymapManager\">\n    <active_keymap name=\"" + myActiveKeymap.getName() +
                                  "\" />\n  </component>\n</application>\n").getBytes(StandardCharsets.UTF_8));
      LOG.info("First start: keymap set to " + getPresentableName());
    }
    catch (IOException e) {
      LOG.info(e);
    }
  }

  public static synchronized KeymapManagerImpl getInstance() {
    if (ourInstance == null) ourInstance = new KeymapManagerImpl();
    return ourInstance;
  }

  public KeymapImpl getActiveKeymap() {
    return myActiveKeymap;
  }

  /** The keymap's name as the settings show it: the default keymap's own wording, with its name. */
  public String getPresentableName() {
    DefaultKeymap defaultKeymap = DefaultKeymap.getInstance();
    String presentable = defaultKeymap == null ? myActiveKeymap.getName() : defaultKeymap.getKeymapPresentableName(myActiveKeymap);
    return presentable.equals(myActiveKeymap.getName()) ? presentable : presentable + " (" + myActiveKeymap.getName() + ")";
  }
}
