/*
 * Runs AppleScript source either in-process through a javax.script engine found under the name
 * "AppleScript", or by launching the osascript executable with the script passed after -e. The
 * public helpers only build script text and pass it to execute. tell wraps a command in a tell
 * block, and tellWhenRunning waits for the application before telling it. kill combines a
 * string-splitting handler, a shell process lookup and a loop produced by forEach.
 */
package com.jetbrains.cidr;

import com.intellij.execution.util.ExecUtil;

import java.io.IOException;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class AppleScript {

  /**
   * Created once and reused by every engine-mode call of execute.
   */
  private static final ScriptEngineManager ourManager = new ScriptEngineManager(null);

  private AppleScript() {
  }

  /**
   * The engine path evaluates synchronously. The osascript path returns as soon as the process is
   * started, without waiting for it, so an error inside the script is not reported there. Only a
   * failure to launch becomes a ScriptException.
   */
  public static void execute(final String script, boolean useScriptEngine) throws ScriptException {
    if (useScriptEngine) {
      final ScriptEngine engine = ourManager.getEngineByName("AppleScript");
      if (engine != null) {
        engine.eval(script);
      } else {
        throw new ScriptException("Cannot find AppleScript engine");
      }
    } else {
      try {
        final Runtime r = Runtime.getRuntime();
        r.exec(new String[] {ExecUtil.getOsascriptPath(), "-e", script});
      } catch (IOException e) {
        throw new ScriptException(e);
      }
    }
  }

  public static void tell(final String appName, final String command, boolean useScriptEngine) throws ScriptException {
    execute("tell application \"" + appName + "\"\n" +
            " " + command + "\n" +
            "end tell", useScriptEngine);
  }
  
  /**
   * Note that command comes before appName here, the reverse of tell. The script checks up to 50
   * times with 0.1 second delays, so after about five seconds it gives up silently without running
   * the command.
   */
  public static void tellWhenRunning(final String command, final String appName, boolean useScriptEngine) throws ScriptException {
    execute("set i to 0\n" +
            "repeat\n" +
            " if isRunning(\"" + appName + "\") then\n" +
            "  tell application \"" + appName + "\"\n" +
            "   " + command + "\n" +
            "  end tell\n" +
            "  exit repeat\n" +
            " end if\n" +
            " set i to (i + 1)\n" +
            " if i = 50 then exit repeat\n" +
            " delay 0.1\n" +
            "end repeat\n" +
            "on isRunning(appName)\n" +
            "  tell application \"System Events\" to set appNameIsRunning to exists (processes where name is appName)\n" +
            "  return appNameIsRunning\n" +
            "end isRunning", useScriptEngine);
  }

  /**
   * ps output is filtered by the quoted pattern, grep's own line is dropped, and awk keeps the
   * first column, the process id. do shell script returns lines separated by return characters,
   * hence the split on "\r". Empty entries are skipped, and each kill sits in a try block so one
   * failure does not stop the loop.
   */
  public static void kill(final String appNamePattern, boolean useScriptEngine) throws ScriptException {
    execute(SPLIT_SCRIPT + "set appName to \"" + appNamePattern +
          "\"\nset pidsString to (do shell script \"ps ax | grep \" & (quoted form of appName) & \" | grep -v grep | awk '{print $1}'\")\n" +
            "set pids to splitString(pidsString, \"\\r\")\n" +
            forEach("pids", "each", "if each is not \"\" then \n" +
                 "try\ndo shell script (\"kill -9 \" & each)\nend try\n" + "end if"), useScriptEngine);
  }
  
  public static void main(String[] args) throws ScriptException {
    kill("iPhone Simulator", false);
  }

  /**
   * Defines the splitString handler that kill's script calls, so it must be prepended there. It
   * saves AppleScript's text item delimiters and restores them before returning.
   */
  private static final String SPLIT_SCRIPT = "to splitString(aString, delimiter)\n set retVal to {}\n set prevDelimiter to AppleScript's text item delimiters\n set AppleScript's text item delimiters to {delimiter}\n set retVal to every text item of aString\n set AppleScript's text item delimiters to prevDelimiter\n return retVal\nend splitString\n";

  /**
   * Returns the text of an AppleScript repeat loop binding itVar to each item of listVar. The
   * closure may span several lines.
   */
  private static String forEach(final String listVar, final String itVar, final String closure) {
    return "repeat with " + itVar + " in " + listVar + "\n" +
           " " + closure + "\n" +
           "end repeat\n";
  }
}
