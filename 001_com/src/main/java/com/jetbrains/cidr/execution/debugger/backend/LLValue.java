/*
 * Holds one debugger value reported by a backend: its name, static and dynamic type, raw value
 * text, kind and child count. Most queries work on the raw value string: pointer helpers pull a
 * single hex token out of it and test it against the nil pattern, boolean helpers match it against
 * fixed false patterns, and the readable forms trim it. The child count can be set at construction
 * or, when passed as -1, filled in once later through setChildrenCount.
 */
package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;

import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LLValue {
  public boolean isFake() {
    return myFake;
  }

  public enum Kind {
    LOCAL,
    ARGUMENT,
    EVALUATED
  }

  /**
   * -1 marks an unknown count, so only the first call after constructing with -1 takes effect; any
   * later call logs an error and keeps the stored count.
   */
  public void setChildrenCount(int count) {
    if (myChildrenCount == -1)
      myChildrenCount = count;
    else
      OCDebuggerLog.LOG.error("LLValue children count modification");
  }

  public LLValue(@NotNull String id, @NotNull String name, @NotNull String type, @Nullable String dynamicType, @NotNull String value, @NotNull Kind kind, int childrenCount, @Nullable Boolean isPointer, @Nullable Boolean isOCObject, @Nullable String readableValue, @NotNull String referenceExpression, boolean fake) {
    myId = id;
    myName = name;
    myType = type;
    myDynamicType = dynamicType;
    myValue = value;
    myKind = kind;
    myChildrenCount = childrenCount;

    myIsPointer = isPointer;
    myOCObject = isOCObject;
    myReadableValue = readableValue;

    myReferenceExpression = referenceExpression;

    myFake = fake;
  }

  @NotNull
  public String getReferenceExpression() {
    String myReferenceExpression = this.myReferenceExpression;
    if (myReferenceExpression == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/LLValue.getReferenceExpression must not return null");
    }
    return myReferenceExpression;
  }

  @NotNull
  public String getId() {
    String myId = this.myId;
    if (myId == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/LLValue.getId must not return null");
    }
    return myId;
  }

  @NotNull
  public String getName() {
    String myName = this.myName;
    if (myName == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/LLValue.getName must not return null");
    }
    return myName;
  }

  @NotNull
  public String getType() {
    String myType = this.myType;
    if (myType == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/LLValue.getType must not return null");
    }
    return myType;
  }

  @Nullable
  public String getDynamicType() {
    return myDynamicType;
  }

  /**
   * Prefers the runtime type when the backend supplied one, falling back to the declared type.
   */
  @NotNull
  public String getBestType() {
    String s;
    if (myDynamicType == null) {
      s = myType;
    } else {
      s = myDynamicType;
    }
    if (s == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/LLValue.getBestType must not return null");
    }
    return s;
  }

  @NotNull
  public String getValue() {
    String myValue = this.myValue;
    if (myValue == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/LLValue.getValue must not return null");
    }
    return myValue;
  }

  @NotNull
  public Kind getKind() {
    Kind myKind = this.myKind;
    if (myKind == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/LLValue.getKind must not return null");
    }
    return myKind;
  }

  public int getChildrenCount() {
    return myChildrenCount;
  }

  public boolean hasChildren() {
    return myChildrenCount > 0;
  }

  public boolean isPointer() {
    return getPointer() != null;
  }

  /**
   * An explicit pointer flag from the constructor overrides parsing; otherwise the value must hold
   * exactly one hex token that is not all zeros after 0x.
   */
  public boolean isValidPointer() {
    if (myIsPointer != null) return myIsPointer;
    final String pointer = getPointer();
    return pointer != null && !NIL_PATTERN.matcher(pointer).matches();
  }

  public boolean isNilPointer() {
    return isNilPointer(getPointer());
  }

  private static boolean isNilPointer(@Nullable String pointer) {
    return pointer != null && NIL_PATTERN.matcher(pointer).matches();
  }

  /**
   * Do not assume the string returned by this method matches the entire value string.
   */
  @Nullable
  public String getPointer() {
    return getPointer(myValue);
  }

  /**
   * Do not assume the string returned by this method matches the entire {@code value} string.
   */
  @Nullable
  public static String getPointer(@Nullable String value) {
    if (value == null) return null;
    final List<String> matches = StringUtil.findMatches(value, DebuggerBackend.HEX_VALUE_PATTERN);
    return matches.size() == 1 ? matches.get(0) : null;
  }

  @Nullable
  public String getReadablePointer() {
    // Strips leading zeros after the 0x prefix; for example 0x00001a2b stops the scan at index 6
    // and becomes 0x1a2b. An all-zero token is handled first so it collapses to 0x0 instead of an
    // empty digit part.
    String pointer = getPointer();
    if (pointer == null) {
      return null;
    }
    if (isNilPointer(pointer)) {
      return "0x0";
    }
    int i;
    for (i = 2; i < pointer.length(); i++) {
      if (pointer.charAt(i) != '0') break;
    }
    if (i > 2) {
      pointer = "0x" + pointer.substring(i);
    }
    return pointer;
  }

  @Nullable
  public Boolean isOCObject() {
    return myOCObject;
  }

  public boolean isTrue() {
    return !isFalse();
  }

  /**
   * Each pattern must match the whole value, so 0x000, 0, false and NO count as false, and an
   * empty value also counts because 0* matches the empty string.
   */
  public boolean isFalse() {
    final String[] falseValues = new String[]{"0x0+", "0*", "false", "NO"};
    for (String falseValue : falseValues) {
      if (Pattern.compile(falseValue).matcher(myValue).matches()) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  public String getReadableValue() {
    if (this.myReadableValue != null) {
      String readableValue = this.myReadableValue;
      if (readableValue != null) {
        return readableValue;
      }
    } else {
      // For values like 0x1234 "text", take the quoted part
      List<String> matches = StringUtil.findMatches(this.myValue, Pattern.compile("^0x\\p{XDigit}+ (\"(?:.*)\")$"));
      if (matches.size() == 1) {
        String match = matches.get(0);
        if (match != null) {
          return match;
        }
      } else {
        String value = this.myValue;
        if (value != null) {
          return value;
        }
      }
    }
    throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/LLValue.getReadableValue must not return null");
  }

  @Override
  public String toString() {
    return myKind + ":" + myName + "(" + myType + ":" + myDynamicType + ")=" + myValue;
  }

  /**
   * A hex pointer is parsed from the characters after its 0x prefix in base 16, anything else as a
   * decimal long. Non-numeric text, or a hex value above 7fffffffffffffff, makes Long.parseLong
   * throw NumberFormatException.
   */
  public long intValue() {
    String pointer = getPointer();
    if (pointer != null) {
      return Long.parseLong(pointer.substring(2), 16);
    }
    return Long.parseLong(myValue);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    LLValue llValue = (LLValue) o;

    if (!myName.equals(llValue.myName)) return false;
    if (!myType.equals(llValue.myType)) return false;
    if (!Comparing.equal(myDynamicType, llValue.myDynamicType)) return false;
    if (!myValue.equals(llValue.myValue)) return false;
    if (!myKind.equals(llValue.myKind)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myName.hashCode();
    result = 31 * result + myType.hashCode();
    result = 31 * result + (myDynamicType != null ? myDynamicType.hashCode() : 0);
    result = 31 * result + myValue.hashCode();
    result = 31 * result + myKind.hashCode();
    return result;
  }

  private boolean myFake;
  @NotNull
  private final String myId;
  @NotNull
  private String myReferenceExpression;
  @NotNull
  private final String myName;
  @NotNull
  private final String myType;
  @Nullable
  private final String myDynamicType;
  @NotNull
  private final String myValue;
  @NotNull
  private final Kind myKind;
  @Nullable
  private Boolean myIsPointer;
  @Nullable
  private Boolean myOCObject;
  /**
   * Values above zero mean expandable; -1 is the unset state that setChildrenCount may replace
   * once.
   */
  private int myChildrenCount;
  @Nullable
  private final String myReadableValue;

  /**
   * Matches 0x followed by one or more zeros; used with matches(), so the whole pointer token must
   * be zeros.
   */
  private static final String NIL_PATTERN_STRING = "0x0+";
  private static final Pattern NIL_PATTERN = Pattern.compile(NIL_PATTERN_STRING);
}
