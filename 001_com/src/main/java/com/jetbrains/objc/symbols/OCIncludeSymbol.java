package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.Serializable;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An #include, #include_next or #import directive with the file it resolved to, if any. #import
 * includes a file once per translation unit.
 */
public class OCIncludeSymbol extends OCSymbol {
  private static final long serialVersionUID = -3402952361874932051L;

  /**
   * Transient, so it is not serialized and is null after the symbol is read back.
   */
  @Nullable public transient VirtualFile myTargetFile;
  public IncludePath myPath;
  public boolean myOnce;
  public boolean myNext;

  public OCIncludeSymbol() {
  }

  public OCIncludeSymbol(Project project, VirtualFile file, int offset, @Nullable VirtualFile targetFile, @NotNull IncludePath path,
                         boolean once, boolean next) {
    // The symbol's name is the bare path, without quotes or brackets.
    super(project, file, offset, path.getPath(), Collections.<String>emptyList());
    myTargetFile = targetFile;
    myPath = path;
    myOnce = once;
    myNext = next;
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.INCLUDE;
  }

  @Nullable
  public VirtualFile getTargetFile() {
    return myTargetFile;
  }

  @NotNull
  public IncludePath getPath() {
    return myPath;
  }

  public boolean isOnce() {
    return myOnce;
  }

  public boolean isNext() {
    return myNext;
  }

  /**
   * The path as written: between quotes ("a/b.h", looked up next to the including file first) or
   * between angle brackets (<a/b.h>, looked up in the system and framework roots only).
   */
  public static class IncludePath implements Serializable {
    private static final long serialVersionUID = 2230581920384710238L;

    public static final IncludePath EMPTY = new IncludePath("", false);

    public String myPath;
    public boolean myAngleBrackets;

    public IncludePath() {
    }

    public IncludePath(@NotNull String path, boolean angleBrackets) {
      myPath = path;
      myAngleBrackets = angleBrackets;
    }

    @NotNull
    public String getPath() {
      return myPath;
    }

    public boolean isAngleBrackets() {
      return myAngleBrackets;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      IncludePath that = (IncludePath)o;
      // Path and delimiters must both match: "a.h" and <a.h> are different paths.
      return myAngleBrackets == that.myAngleBrackets && myPath.equals(that.myPath);
    }

    @Override
    public int hashCode() {
      // Uses the same two fields as equals; the angle-bracket form adds 1 to the path's hash.
      return 31 * myPath.hashCode() + (myAngleBrackets ? 1 : 0);
    }

    @Override
    public String toString() {
      // Puts the delimiters back: <a/b.h> or "a/b.h".
      return myAngleBrackets ? "<" + myPath + ">" : "\"" + myPath + "\"";
    }
  }
}
