/*
 * Provides a file icon that is worked out on first use. Each path is tried in order for a 16px
 * icon, with a caller-given default or the plain-text icon as the fallback, so the result is never
 * null.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.util.NotNullLazyValue;

import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LazyXCodeIcon extends NotNullLazyValue<Icon> {

  @NotNull
  private final Collection<String> myPaths;
  @Nullable
  private final Icon myDefaultIcon;

  public LazyXCodeIcon(@NotNull final Collection<String> paths) {
    this(paths, null);
  }

  public LazyXCodeIcon(@NotNull final Collection<String> paths, @Nullable final Icon defaultIcon) {
    myPaths = paths;
    myDefaultIcon = defaultIcon;
  }

  @NotNull
  @Override
  protected Icon compute() {
    // The first path that yields a 16px icon wins
    for (String path : myPaths) {
      // A null result means this path gave no 16px icon, so the loop moves on to the next path. An
      // empty collection goes straight to the fallback.
      Icon answer = Icns.getIcon(path, Icns.Type.ICON_16, null);
      if (answer == null) continue;
      return answer;
    }

    // The caller's default is used when one was given; otherwise the plain-text file type's icon
    // is used.
    Icon icon = myDefaultIcon == null
                ? PlainTextFileType.INSTANCE.getIcon()
                : myDefaultIcon;

    return icon;
  }

}
