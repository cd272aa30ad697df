package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.Pair;
import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.cidr.execution.debugger.OCDebugProcess;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes expressions and type names in the form the debugger reads.
 */
public class OCEvaluationUtil {
  /**
   * GDB reads a C++ template type only when quoted: "std::vector<int> *" is written
   * "'std::vector<int>' *". Other types and other debuggers take the type as it is.
   */
  @NotNull
  public static String mangleType(@NotNull DebuggerBackendDriver driver, @NotNull String type) {
    // Without a '<' there is no template to quote, and only GDB needs quoting, so every other
    // driver gets the type untouched.
    if (!(driver instanceof GDBDriver) || type.indexOf('<') < 0) return type;
    String base = type.trim();
    String suffix = "";
    // Trailing pointer and reference marks are peeled off one at a time so only the base type is
    // quoted: "Map<K,V> * &" gives base "Map<K,V>" and suffix "*&", written "'Map<K,V>' *&".
    while (base.endsWith("*") || base.endsWith("&")) {
      suffix = base.charAt(base.length() - 1) + suffix;
      base = base.substring(0, base.length() - 1).trim();
    }
    return "'" + base + "'" + (suffix.isEmpty() ? "" : " " + suffix);
  }

  /**
   * Evaluates the expression in the frame; the value comes with the expression it is shown under.
   */
  @NotNull
  public static Pair<LLValue, String> convertAndEvaluate(@NotNull OCDebugProcess process, @NotNull DebuggerBackendDriver driver,
                                                         @NotNull String expression, @Nullable XSourcePosition position,
                                                         int frameNumber, int threadId) throws ExecutionException, DBCannotEvaluateException {
    // The same trimmed text is evaluated and returned, so the shown name matches what the debugger
    // saw.
    String trimmed = expression.trim();
    return Pair.create(driver.evaluate(threadId, frameNumber, trimmed), trimmed);
  }
}
