/*
 * Wraps an architecture identifier string and derives from it the architecture family, the pointer
 * width, the preprocessor defines and whether the old macOS runtime applies. The family comes from
 * substring tests on the id, and the width, defines and runtime checks all build on it. Equality
 * and hashing use the id alone.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.frameworks.AppleArchitecture;
import com.jetbrains.cidr.frameworks.AppleSdk;

import gnu.trove.THashMap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArchitectureValue {
  @NotNull
  private final String myId;

  public ArchitectureValue(@NotNull final String id) {
    myId = id;
  }

  @NotNull
  public String getId() {
    return myId;
  }

  /**
   * Checks run in fixed order and the first match wins. "armv7s" gives ARM, "x86_64h" gives
   * X86_64, and an id containing none of the four tokens gives UNKNOWN.
   */
  @NotNull
  public AppleArchitecture.Type getType() {
    if (myId.contains("i386")) return AppleArchitecture.Type.I386;
    if (myId.contains("x86_64")) return AppleArchitecture.Type.X86_64;
    if (myId.contains("arm")) return AppleArchitecture.Type.ARM;
    if (myId.contains("ppc")) return AppleArchitecture.Type.PPC;
    return AppleArchitecture.Type.UNKNOWN;
  }

  /**
   * Only X86_64 counts as 64 bits; every other family, including ARM and UNKNOWN, reports 32.
   */
  public int getBits() {
    return getType() == AppleArchitecture.Type.X86_64 ? 64 : 32;
  }

  public Map<String, String> getDefines() {
    Map<String, String> result = new THashMap<String, String>(2);
    // ARM ids collapse to "arm"; others use the raw id, so "i386" yields __i386 and __i386__.
    final String def = getType() == AppleArchitecture.Type.ARM ? "arm" : myId;
    result.put("__" + def, "1");
    result.put("__" + def + "__", "1");

    final String prefix = "armv";
    if (myId.startsWith(prefix)) {
      result.put("__ARMEL__", "1"); // => Little-endian
      result.put("__LITTLE_ENDIAN__", "1");
      result.put("__REGISTER_PREFIX__", "");

      // The version is whatever follows "armv": "armv7" adds __ARM_ARCH_7__ and __ARM_ARCH_7A__,
      // while "armv7s" adds only __ARM_ARCH_7s__. ARM ids without the "armv" prefix, such as
      // "arm64", get only __arm and __arm__.
      final String version = myId.substring(prefix.length());
      if (!StringUtil.isEmpty(version)) {
        result.put("__ARM_ARCH_" + version + "__", "1");
        if ("7".equals(version)) {
          result.put("__ARM_ARCH_" + version + "A__", "1");
        }
      }
    }
    else if (getType() == AppleArchitecture.Type.X86_64) {
      result.put("_LP64", "1");
      result.put("__LP64__", "1");
    }
    else if (getType() == AppleArchitecture.Type.PPC) {
      result.put("_ARCH_PPC", "1");
      result.put("__powerpc__", "1");
      result.put("__POWERPC__", "1");
    }

    return result;
  }

  /**
   * True only for i386 with a macOS-platform SDK; a null SDK gives false.
   */
  public boolean isLegacyRuntime(@Nullable AppleSdk sdk) {
    return sdk != null && (sdk.getPlatform().isMacOS() && getType() == AppleArchitecture.Type.I386);
  }

  @Override
  public String toString() {
    return myId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ArchitectureValue value = (ArchitectureValue)o;

    if (!myId.equals(value.myId)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return myId.hashCode();
  }
}
