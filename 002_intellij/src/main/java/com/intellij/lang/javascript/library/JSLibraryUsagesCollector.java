/*
 * Collects per-project usage statistics for JavaScript libraries. Each non-predefined library
 * mapped into the project gets a label: the bundle key whose URL pattern matches one of its files,
 * else its name, or "Other" for names starting with "Unnamed". Each distinct label is reported
 * once with count 1.
 */
package com.intellij.lang.javascript.library;

import com.intellij.internal.statistic.AbstractApplicationUsagesCollector;
import com.intellij.internal.statistic.beans.GroupDescriptor;
import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.lang.javascript.documentation.JSExternalLibraryDocBundle;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.scripting.ScriptingLibraryManager;
import com.intellij.openapi.roots.libraries.scripting.ScriptingLibraryModel;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.HashSet;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLibraryUsagesCollector extends AbstractApplicationUsagesCollector {
  public static final String GROUP_ID = "javaScript libraries";

  @Override
  public @NotNull Set<UsageDescriptor> getProjectUsages(@NotNull Project project) {
    // A set, so two libraries with the same label produce a single usage.
    Set<String> libTypes = new HashSet<>();

    ScriptingLibraryManager libraryManager = ServiceManager.getService(project, JSLibraryManager.class);
    if (libraryManager != null) {
      ScriptingLibraryModel[] libModels = libraryManager.getLibraries();
      if (libModels != null) {
        for (ScriptingLibraryModel libModel : libModels) {
          // Predefined libraries, and libraries the project's mappings do not contain, are never
          // counted.
          if (libModel.isPredefined()) continue;
          if (!isInProject(libModel, project)) continue;
          String libType = null;
          VirtualFile libFile = getLibFile(libModel);
          if (libFile != null) {
            libType = detectLibType(libFile.getUrl());
          }
          // A library with no source or compact file gets no label and is not reported.
          if (libType == null && libFile != null) {
            String libName = libModel.getName();
            libType = libName.startsWith("Unnamed") ? "Other" : libName;
          }
          if (libType != null) {
            libTypes.add(libType);
          }
        }
      }
    }
    Set<UsageDescriptor> descriptors = new HashSet<>();
    for (String libType : libTypes) {
      // The count is always 1, marking the label as present rather than counting libraries.
      descriptors.add(new UsageDescriptor(libType, 1));
    }
    return descriptors;
  }

  @Nullable
  private static VirtualFile getLibFile(ScriptingLibraryModel libModel) {
    // Prefers source files over compact ones. It takes the first element the set's iterator
    // returns.
    Set<VirtualFile> sourceFiles = libModel.getSourceFiles();
    if (sourceFiles.size() > 0) {
      return sourceFiles.iterator().next();
    }
    else {
      Set<VirtualFile> compactFiles = libModel.getCompactFiles();
      if (compactFiles.size() > 0) {
        return compactFiles.iterator().next();
      }
    }
    return null;
  }

  @Nullable
  private static String detectLibType(String libUrl) {
    // Each bundle value is a semicolon-separated list of regular expressions. Entries are trimmed
    // and blanks skipped, so "a; ;b" tests "a" and "b". String.matches needs the whole URL to
    // match. The first base key with a match wins.
    for (String baseKey : JSExternalLibraryDocBundle.getBasePatternKeys()) {
      String patterns = JSExternalLibraryDocBundle.getPatterns(baseKey);
      if (patterns != null) {
        final String[] tokens = patterns.split(";");
        for (String pattern : tokens) {
          pattern = pattern.trim();
          if (pattern.length() > 0 && libUrl.matches(pattern)) {
            return baseKey;
          }
        }
      }
    }
    return null;
  }

  private static boolean isInProject(ScriptingLibraryModel libraryModel, Project project) {
    JSLibraryMappings mappings = ServiceManager.getService(project, JSLibraryMappings.class);
    // Counts as in the project only when the mapping service exists and contains the library.
    return mappings != null && mappings.containsLibrary(libraryModel);
  }

  @Override
  public @NotNull GroupDescriptor getGroupId() {
    return GroupDescriptor.create(GROUP_ID);
  }
}
