// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Starts the process through ProcessBuilder.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine {
  private String myExePath;
  private File myWorkDirectory;
  private final ParametersList myParameters = new ParametersList();
  private Map<String, String> myEnvParams;
  private boolean myPassParentEnvs = true;
  private Charset myCharset = Charset.defaultCharset();

  public GeneralCommandLine(String... command) {
    if (command.length > 0) {
      myExePath = command[0];
      for (int i = 1; i < command.length; i++) myParameters.add(command[i]);
    }
  }

  public String getExePath() {
    return myExePath;
  }

  public void setExePath(String exePath) {
    myExePath = exePath;
  }

  public File getWorkDirectory() {
    return myWorkDirectory;
  }

  public void setWorkDirectory(String path) {
    setWorkDirectory(path == null ? null : new File(path));
  }

  public void setWorkDirectory(File workDirectory) {
    myWorkDirectory = workDirectory;
  }

  public ParametersList getParametersList() {
    return myParameters;
  }

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  public void addParameters(String... parameters) {
    myParameters.addAll(parameters);
  }

  public void addParameters(List<String> parameters) {
    myParameters.addAll(parameters);
  }

  public Map<String, String> getEnvParams() {
    return myEnvParams;
  }

  public void setEnvParams(Map<String, String> envParams) {
    myEnvParams = envParams;
  }

  public void setPassParentEnvs(boolean passParentEnvs) {
    myPassParentEnvs = passParentEnvs;
  }

  public Charset getCharset() {
    return myCharset;
  }

  public void setCharset(Charset charset) {
    myCharset = charset == null ? Charset.defaultCharset() : charset;
  }

  public List<String> getCommands() {
    List<String> result = new ArrayList<String>();
    result.add(myExePath);
    result.addAll(myParameters.getList());
    return result;
  }

  public String getCommandLineString() {
    StringBuilder result = new StringBuilder();
    for (String each : getCommands()) {
      if (result.length() > 0) result.append(' ');
      result.append(each.contains(" ") ? '"' + each + '"' : each);
    }
    return result.toString();
  }

  public Process createProcess() throws ExecutionException {
    if (myExePath == null) throw new ExecutionException("No executable given");
    List<String> commands = getCommands();
    // Unlike the platform's class, which runs the executable as given, a bare tool name can be
    // swapped here for one under the folder named by the xcode.base system property.
    commands.set(0, hostTool(myExePath));
    ProcessBuilder builder = new ProcessBuilder(commands);
    if (!myPassParentEnvs) builder.environment().clear();
    if (myEnvParams != null) builder.environment().putAll(myEnvParams);
    // No check is made here that the work directory exists, so a missing one fails only inside
    // ProcessBuilder.start; the platform's class checks it first and throws its own
    // ExecutionException.
    if (myWorkDirectory != null) builder.directory(myWorkDirectory);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }

  /**
   * This host is not a Mac: a macOS tool that the code starts by name (such as arch) is taken from
   * the Xcode stand-in folder's usr/bin when it is there, else from the PATH.
   */
  private static String hostTool(String exePath) {
    String base = System.getProperty("xcode.base");
    if (base == null || exePath.contains(File.separator)) return exePath;
    File tool = new File(base, "usr/bin/" + exePath);
    return tool.canExecute() ? tool.getAbsolutePath() : exePath;
  }
}
