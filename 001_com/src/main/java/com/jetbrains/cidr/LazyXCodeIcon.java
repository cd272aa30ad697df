/*
 * Lazily finds a 16-pixel icon by trying each path from getIconPaths in order, falling back to
 * getDefaultIcon, then the plain-text file icon.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.util.ObjectUtils;

import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LazyXCodeIcon extends NotNullLazyValue<Icon> {
  @NotNull
  protected abstract Collection<String> getIconPaths();

  @Nullable
  protected Icon getDefaultIcon() {
    return null;
  }

  @Override
  @NotNull
  protected Icon compute() {
    for (final String path : getIconPaths()) {
      // A null default makes a missing or unreadable file return null, so the loop moves on to the
      // next path.
      final Icon answer = Icns.getIcon(path, Icns.Type.ICON_16, null);
      if (answer != null) return answer;
    }

    Icon defaultIcon = getDefaultIcon();
    return ObjectUtils.notNull(defaultIcon, PlainTextFileType.INSTANCE.getIcon());
  }
}
