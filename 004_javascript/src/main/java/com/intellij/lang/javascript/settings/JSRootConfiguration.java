/*
 * Persists two project-level JavaScript settings, the language level and the prefer-strict flag,
 * as string values in the project's PropertiesComponent. Storing a level also attaches the
 * "EcmaScript L5" library mapping for ES5 and JS_1_8_5 and detaches it for any other value. It can
 * optionally reparse every file under the project base directory that has the JavaScript default
 * extension. On the read side, a missing level gives null from loadLanguageLevelId and DEFAULT
 * from getLanguageLevel. A missing strict flag gives false.
 */
package com.intellij.lang.javascript.settings;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentIterator;
import com.intellij.openapi.roots.impl.FileIndexImplUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileFilter;
import com.intellij.util.FileContentUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSRootConfiguration {

  public static final String JS_LANGUAGE_LEVEL_PROPERTY_NAME = "JavaScriptLanguageLevel";
  public static final String JS_PREFER_STRICT_PROPERTY_NAME = "JavaScriptPreferStrict";

  /**
   * Returned when the project has no properties component or no stored flag.
   */
  private static final boolean JS_PREFER_STRICT_DEFAULT = false;

  /**
   * Stores the level without reparsing any files.
   */
  public static void storeLanguageLevel(final String languageVersion, final Project project) {
    storeLanguageLevel(languageVersion, project, false);
  }

  /**
   * After this call, loadLanguageLevelId returns null and getLanguageLevel returns DEFAULT.
   */
  public static void unsetLanguageLevel(Project project) {
    PropertiesComponent.getInstance(project).unsetValue(JS_LANGUAGE_LEVEL_PROPERTY_NAME);
  }

  public static void storeLanguageLevel(final String languageVersion, final Project project, boolean reparseFiles) {

    PropertiesComponent.getInstance(project).setValue(JS_LANGUAGE_LEVEL_PROPERTY_NAME, languageVersion);
    JSLibraryMappings jsLibraryMappings = ServiceManager.getService(project, JSLibraryMappings.class);

    // The comparison is made on the ids, so a null languageVersion takes the else branch and
    // detaches the library.
    if (JSLanguageLevel.ES5.getId().equals(languageVersion) ||
        JSLanguageLevel.JS_1_8_5.getId().equals(languageVersion)) { // EcmaScript 5 dialect
      jsLibraryMappings.associate(null, "EcmaScript L5", true);
    } else { // other dialects
      jsLibraryMappings.disassociate(null, "EcmaScript L5");
    }

    if (reparseFiles) {
      // The filter accepts everything, so the walk descends into every directory under the base
      // directory.
      final VirtualFileFilter jsFilter = new VirtualFileFilter() {
        public boolean accept(final VirtualFile file) {
          return true;
        }
      };
      final Collection<VirtualFile> jsFiles = new ArrayList<VirtualFile>();
      FileIndexImplUtil.iterateRecursively(project.getBaseDir(), jsFilter, new ContentIterator() {
        public boolean processFile(VirtualFile fileOrDir) {
          // Directories normally have no extension, and equalsIgnoreCase(null) is false, so they
          // are never collected.
          if (JavaScriptFileType.INSTANCE.getDefaultExtension().equalsIgnoreCase(fileOrDir.getExtension())) {
            jsFiles.add(fileOrDir);
          }
          // Returning true keeps the recursive walk going past each entry.
          return true;
        }
      });
      FileContentUtil.reparseFiles(project, jsFiles, true);
    }
  }

  @Nullable
  public static String loadLanguageLevelId(final Project project) {
    PropertiesComponent propertiesComponent = PropertiesComponent.getInstance(project);
    // This yields null both when there is no properties component and when no level has been
    // stored.
    return propertiesComponent == null ? null : propertiesComponent.getValue(JS_LANGUAGE_LEVEL_PROPERTY_NAME);
  }

  @NotNull
  public static JSLanguageLevel getLanguageLevel(final Project project) {
    String languageVersionId = loadLanguageLevelId(project);
    final JSLanguageLevel level =
      languageVersionId == null ? JSLanguageLevel.DEFAULT : JSLanguageLevel.ofId(languageVersionId);
    return level;
  }

  public static void storePreferStrict(final Project project, boolean preferStrict) {
    PropertiesComponent.getInstance(project).setValue(JS_PREFER_STRICT_PROPERTY_NAME, Boolean.toString(preferStrict));
  }

  public static boolean getPreferStrict(final Project project) {
    PropertiesComponent propertiesComponent = PropertiesComponent.getInstance(project);
    if (propertiesComponent == null) {
      return JS_PREFER_STRICT_DEFAULT;
    }
    String preferStrictString = propertiesComponent.getValue(JS_PREFER_STRICT_PROPERTY_NAME);
    // Boolean.valueOf is true only for "true" in any case, which matches the Boolean.toString
    // output written by storePreferStrict.
    return preferStrictString == null ? JS_PREFER_STRICT_DEFAULT : Boolean.valueOf(preferStrictString);
  }

}
