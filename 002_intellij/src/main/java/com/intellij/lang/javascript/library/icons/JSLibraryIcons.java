/*
 * Shared icon constants for JavaScript libraries and their roots, each loaded through IconLoader
 * from an /icons resource when the interface is initialized.
 */
package com.intellij.lang.javascript.library.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * The icons of JavaScript libraries and their roots.
 */
public interface JSLibraryIcons {
  Icon LIBRARY_ICON = IconLoader.getIcon("/icons/javascript_library.png");
  Icon COMPACT_ICON = IconLoader.getIcon("/icons/javascript_compact.png");
  Icon SOURCE_ICON = IconLoader.getIcon("/icons/javascript_source.png");
  Icon DOC_ICON = IconLoader.getIcon("/icons/javascript_doc.png");
}
