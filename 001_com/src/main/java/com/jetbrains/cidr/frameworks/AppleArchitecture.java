/*
 * Describes one CPU architecture of an Apple platform as read from a property list spec: an id,
 * name, description, sort number and an optional list of real architecture ids. An entry with no
 * such list is itself a real architecture. An entry with a list is a virtual grouping that
 * getRealArchitectures expands into AppleArchitecture objects through the owning ApplePlatform.
 * Entries with the NATIVE_ARCH or NATIVE_ARCH_ACTUAL setting stand for the host machine's
 * architecture.
 */
package com.jetbrains.cidr.frameworks;

import com.intellij.util.NullableFunction;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppleArchitecture implements Comparable<AppleArchitecture> {

  public static final String PLATFORM_STANDARD_ARCH_ID = "ARCHS_STANDARD_32_BIT";
  public static final String NATIVE_ARCH_ID = "NATIVE_ARCH";
  public static final String NATIVE_ARCH_ACTUAL_ID = "NATIVE_ARCH_ACTUAL";

  @NotNull
  private final ApplePlatform myPlatform;
  @NotNull
  private final String myId;
  @NotNull
  private final String myName;
  @NotNull
  private final String myDescription;
  @Nullable
  private final String myArchitectureSetting;
  @Nullable
  private final List<String> myRealArchitectures;
  private final boolean myListInEnum;
  private final int mySortNumber;

  AppleArchitecture(@NotNull Plist props, @NotNull ApplePlatform platform) throws InvalidSpecException {
    myPlatform = platform;
    myId = props.getNotNullString("Identifier");
    myName = props.getNotNullString("Name");
    myDescription = props.getNotNullString("Description");
    myArchitectureSetting = props.getString("ArchitectureSetting");
    // ListInEnum defaults to false when the spec omits it.
    myListInEnum = props.getBoolean("ListInEnum", false);
    int sortNumber;
    try {
      // A missing or non-numeric SortNumber makes Integer.valueOf throw NumberFormatException, and
      // the number falls back to Integer.MAX_VALUE.
      sortNumber = Integer.valueOf(props.getString("SortNumber"));
    }
    catch (NumberFormatException e) {
      sortNumber = Integer.MAX_VALUE;
    }
    mySortNumber = sortNumber;
    List<String> realArchs = props.getAttributeList("RealArchitectures", String.class, null);
    // A NATIVE_ARCH_ACTUAL entry without an explicit list gets the host architecture id as its
    // only real architecture, which makes isReal false for it.
    if (realArchs == null && NATIVE_ARCH_ACTUAL_ID.equals(myArchitectureSetting)) {
      realArchs = Collections.singletonList(AppleSdkManager.getActualMacOSNativeArchitectureId());
    }
    myRealArchitectures = realArchs;
  }

  /**
   * The id of the architecture of the machine the IDE runs on.
   */
  @NotNull
  public static String getNativeArchitecture() {
    return AppleSdkManager.getActualMacOSNativeArchitectureId();
  }

  @NotNull
  public ApplePlatform getPlatform() {
    return myPlatform;
  }

  @NotNull
  public String getId() {
    return myId;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getDescription() {
    return myDescription;
  }

  @Nullable
  public String getArchitectureSetting() {
    return myArchitectureSetting;
  }

  /**
   * True only when no RealArchitectures list was read or derived in the constructor.
   */
  public boolean isReal() {
    return myRealArchitectures == null;
  }

  @NotNull
  public List<AppleArchitecture> getRealArchitectures() {
    // With no list, a NATIVE_ARCH entry delegates to the platform's standard native architecture
    // when one exists. Otherwise the architecture is its own single real architecture.
    if (myRealArchitectures == null) {
      if (NATIVE_ARCH_ID.equals(myArchitectureSetting)) {
        final AppleArchitecture nativeArch = myPlatform.getStandardNativeArchitecture();
        if (nativeArch != null) {
          return nativeArch.getRealArchitectures();
        }
      }
      return Collections.singletonList(this);
    }
    else {
      // Ids the platform cannot find are dropped. For example, a list of two ids where only the
      // first is known yields a one-element list.
      return ContainerUtil.mapNotNull(myRealArchitectures, new NullableFunction<String, AppleArchitecture>() {
        @Override
        public AppleArchitecture fun(String each) {
          return myPlatform.findArchitectureById(each);
        }
      });
    }
  }

  public boolean isListInEnum() {
    return myListInEnum;
  }

  @Override
  public int compareTo(@NotNull AppleArchitecture o) {
    // Orders architectures by the SortNumber read from the spec.
    return mySortNumber - o.mySortNumber;
  }

  @Override
  public String toString() {
    // Produces "id:name:description:setting:list", with "null" for each absent part.
    return myId + ':' + myName + ':' + myDescription + ':' + myArchitectureSetting + ':' + myRealArchitectures;
  }

  public enum Type {
    I386,
    X86_64,
    ARM,
    PPC,
    UNKNOWN;
  }
}
