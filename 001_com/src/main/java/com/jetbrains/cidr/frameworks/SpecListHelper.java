package com.jetbrains.cidr.frameworks;

import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the specs of a spec file (.xcspec, .pbfilespec): a plist whose values are the spec
 * dictionaries. With a kind, only the specs whose "Type" is that kind are taken; a spec the
 * factory rejects is logged and skipped.
 */
public class SpecListHelper {
  public interface Factory<T> {
    T create(@NotNull Plist plist) throws InvalidSpecException;
  }

  private SpecListHelper() {
  }

  @NotNull
  public static <T> List<T> readSpecs(@NotNull File file, @Nullable String kind, @NotNull Factory<T> factory) {
    final Plist plist = PlistDriver.readAnyFormatSafe(file);
    // A null plist (the file could not be read) yields an empty list rather than an error.
    return plist == null ? Collections.<T>emptyList() : readSpecs(plist, kind, factory);
  }

  @NotNull
  public static <T> List<T> readSpecs(@NotNull Plist specs, @Nullable String kind, @NotNull Factory<T> factory) {
    final List<T> result = new ArrayList<T>();
    for (Object each : specs.values()) {
      // Only dictionary values count as specs; any other top-level value is skipped.
      if (!(each instanceof Plist)) continue;
      final Plist spec = (Plist)each;
      // A spec with no "Type" never matches a given kind, because kind.equals(null) is false.
      if (kind != null && !kind.equals(spec.getString("Type"))) continue;
      try {
        final T created = factory.create(spec);
        // A factory may return null to drop a spec silently.
        if (created != null) result.add(created);
      }
      catch (InvalidSpecException e) {
        // One invalid spec is only logged, so the remaining specs of the file still load.
        OCLog.LOG.warn("Invalid spec " + spec.getString("Identifier") + ": " + e.getMessage());
      }
    }
    return result;
  }
}
