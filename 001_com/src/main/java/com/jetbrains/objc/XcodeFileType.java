package com.jetbrains.objc;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.jetbrains.cidr.LazyXCodeIcon;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * A file type of a language the IDE edits itself, shown with the icon Xcode uses for it (the first
 * of the icns files that can be read), or the plain-text icon when none can.
 */
public abstract class XcodeFileType extends LanguageFileType {
  private final String myName;
  private final String myDescription;
  private final String myDefaultExtension;
  private final LazyXCodeIcon myIcon;

  protected XcodeFileType(@NotNull Language language, @NotNull String name, @NotNull String description, @NotNull String defaultExtension) {
    // With no icon paths given, the plain-text icon is used.
    this(language, name, description, defaultExtension, Collections.<String>emptyList());
  }

  protected XcodeFileType(@NotNull Language language,
                          @NotNull String name,
                          @NotNull String description,
                          @NotNull String defaultExtension,
                          @NotNull final Collection<String> iconPaths) {
    // The language must go to the superclass before the fields are set.
    super(language);
    myName = name;
    myDescription = description;
    myDefaultExtension = defaultExtension;
    myIcon = new LazyXCodeIcon() {
      @NotNull
      @Override
      protected Collection<String> getIconPaths() {
        // This returns the caller's collection itself, not a copy, so the paths are read only when
        // the icon is looked up.
        return iconPaths;
      }
    };
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getDescription() {
    return myDescription;
  }

  @NotNull
  public String getDefaultExtension() {
    return myDefaultExtension;
  }

  public Icon getIcon() {
    return myIcon.getValue();
  }
}
