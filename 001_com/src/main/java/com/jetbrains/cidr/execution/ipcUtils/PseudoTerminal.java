package com.jetbrains.cidr.execution.ipcUtils;

import com.intellij.execution.ExecutionException;
import com.sun.jna.Function;

import java.io.IOException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * A pseudo-terminal opened through the C library: the debugged program reads its input from the
 * slave side (named by getSlaveName), and what is written here goes to it through the master.
 */
public class PseudoTerminal {
  /**
   * Keeps the terminal from becoming the controlling terminal of this process.
   */
  private static final int O_NOCTTY = 0x100;
  private int myMaster = -1;
  private String mySlaveName;

  /**
   * Opens the next free master with the open flags (2: read and write) and unlocks its slave.
   */
  public void openFirstAvailableMaster(int flags) throws ExecutionException {
    int master = call("posix_openpt", flags | O_NOCTTY);
    // The master is recorded only when posix_openpt, grantpt and unlockpt all succeed; grantpt and
    // unlockpt report failure as non-zero.
    if (master < 0 || call("grantpt", master) != 0 || call("unlockpt", master) != 0) {
      throw new ExecutionException("Cannot open a pseudo-terminal");
    }
    myMaster = master;
    // The slave name is read after unlocking; it is the name the debugged program opens.
    mySlaveName = (String)Function.getFunction("c", "ptsname").invoke(String.class, new Object[]{master});
  }

  @NotNull
  public String getSlaveName() {
    return mySlaveName;
  }

  public void write(byte[] bytes, int offset, int length) throws IOException {
    if (myMaster < 0) throw new IOException("The pseudo-terminal is closed");
    // Only the requested slice is handed to the native write.
    byte[] part = Arrays.copyOfRange(bytes, offset, offset + length);
    if (call("write", myMaster, part, length) < 0) throw new IOException("Cannot write to " + mySlaveName);
  }

  public void close() {
    if (myMaster >= 0) call("close", myMaster);
    // Reset even when already closed, so a second close does nothing and later writes throw.
    myMaster = -1;
  }

  private static int call(String function, Object... args) {
    // Every call goes through the C library and returns its int result unchanged.
    return Function.getFunction("c", function).invokeInt(args);
  }
}
