/*
 * Sets up the default keymaps by naming "Mac OS X 10.5+" as the default, listing the bundled
 * keymap XML files through a single provider, and renaming two keymaps for display.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.keymap.impl.BundledKeymapProvider;
import com.intellij.openapi.keymap.impl.DefaultKeymap;
import com.intellij.openapi.keymap.impl.KeymapImpl;

import java.util.Arrays;
import java.util.List;

public class DefaultKeymapManager extends DefaultKeymap {
  public String getDefaultKeymapName() {
    return "Mac OS X 10.5+";
  }

  @Override
  protected BundledKeymapProvider[] getProviders() {
    return new BundledKeymapProvider[] {new BundledKeymapProvider() {
      @Override
      public List<String> getKeymapFileNames() {
        return Arrays.asList("Keymap_Default.xml", "Keymap_Mac.xml", "Keymap_MacClassic.xml", "Keymap_Xcode.xml", "Keymap_VisualStudio.xml",
                             "Keymap_ReSharper.xml", "Keymap_ReSharper_OSX.xml", "Keymap_Emacs.xml");
      }
    }};
  }

  /**
   * The keymap named by getDefaultKeymapName is shown as "Default" and "Mac OS X" as "IntelliJ
   * IDEA". All other names pass through unchanged, so an override of the default name changes
   * which keymap is labelled Default.
   */
  @Override
  public String getKeymapPresentableName(KeymapImpl keymap) {
    final String name = keymap.getName();
    if (getDefaultKeymapName().equals(name)) {
      return "Default";
    } else if ("Mac OS X".equals(name)) {
      return "IntelliJ IDEA";
    }
    return name;
  }
}
