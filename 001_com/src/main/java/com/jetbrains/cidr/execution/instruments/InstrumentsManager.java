/*
 * Finds Instruments trace templates and serves them by platform or by name. The list is gathered
 * once, in the constructor, from the templates directory of the Instruments application and from
 * the Instruments plugin directory of each platform under Xcode's Platforms folder. Callers reach
 * the single service instance through getInstance. It also launches Instruments with the open
 * command, passing a config plist kept in the temp directory.
 */
package com.jetbrains.cidr.execution.instruments;

import com.intellij.execution.util.ExecUtil;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.Processor;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.frameworks.ApplePlatform;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstrumentsManager {
  private static final Logger LOG = Logger.getInstance("com.jetbrains.cidr.execution.InstrumentsManager#");
  static final String INSTRUMENTS_CONFIG_PLIST = "pbxperfconfig.plist";

  private static final String TRACETEMPLATE_FILE_EXTENSION = "tracetemplate";

  /**
   * Filled only in the constructor, so templates added on disk later are not seen until a new
   * instance is built.
   */
  private List<Instrument> myInstruments = null;

  public InstrumentsManager() {
    myInstruments = gatherInstruments();
  }

  private static List<Instrument> gatherInstruments() {
    List<Instrument> instruments = new ArrayList<Instrument>();

    searchForTraceTemplates(instruments, getPathToInstruments() + "/Contents/Resources/templates/");

    // listFiles returns null when Platforms is missing or unreadable, and then only the
    // Instruments application's own templates are collected.
    File[] platforms = Xcode.getSubFile("/Platforms/").listFiles();
    if (platforms != null) {
      for (File file : platforms) {
        searchForTraceTemplates(instruments, file.getAbsolutePath() + "/Developer/Library/Instruments/PlugIns/");
      }
    }
    return instruments;
  }

  private static void searchForTraceTemplates(@NotNull final List<Instrument> instruments, String path) {
    FileUtil.processFilesRecursively(new File(path), new Processor<File>() {
      public boolean process(File file) {
        String fileName = file.getName();
        if (TRACETEMPLATE_FILE_EXTENSION.equals(FileUtil.getExtension(fileName))) {
          instruments.add(new Instrument(file.getAbsolutePath()));
        }
        // Returning true keeps the recursive walk going over every file.
        return true;
      }
    });
  }

  @NotNull
  public List<Instrument> getInstruments(@NotNull ApplePlatform platform) {
    ApplePlatform.Type platformType = platform.getType();
    ApplePlatform.Type fallback = null;
    // The iOS simulator also accepts macOS templates, and templates with no platform match any
    // platform.
    if (platformType == ApplePlatform.Type.IOS_SIMULATOR) {
      fallback = ApplePlatform.Type.MACOS;
    }
    List<Instrument> result = new ArrayList<Instrument>();
    for (Instrument instrument : myInstruments) {
      ApplePlatform.Type type = instrument.getPlatformType();
      if (type == platformType || type == fallback || type == null) {
        result.add(instrument);
      }
    }
    return result;
  }

  @NotNull
  public static InstrumentsManager getInstance() {
    return ServiceManager.getService(InstrumentsManager.class);
  }

  @Nullable
  public static Instrument byName(String instrument) {
    return getInstance().instrumentByName(instrument);
  }

  @Nullable
  private Instrument instrumentByName(String instrument) {
    // Templates from different directories can share a name, and the first one gathered wins.
    for (Instrument current : myInstruments) {
      if (current.getName().equals(instrument)) {
        return current;
      }
    }
    return null;
  }

  static String getPathToInstruments() {
    return Xcode.getApplicationsSubFilePath("Instruments.app");
  }

  static void startInstruments() {
    try {
      // The open command receives "-a" with the Instruments application path and the config plist
      // path. The launched process is not waited on, and an IOException is only logged at info
      // level.
      Runtime.getRuntime().exec(new String[]{ExecUtil.getOpenCommandPath(), "-a", getPathToInstruments(), getPathToInstrumentsConfig()});
    }
    catch (IOException e) {
      LOG.info(e);
    }
  }

  static String getPathToInstrumentsConfig() {
    // The config lives at a fixed name in the temp directory, so every launch uses the same file.
    return FileUtil.getTempDirectory()  + "/" + INSTRUMENTS_CONFIG_PLIST;
  }
}
