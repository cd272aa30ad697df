/*
 * Holds one candidate value of a named build setting, together with the conditions under which it
 * applies and the provider it came from. Each condition pairs a flavor with a pattern. The pattern
 * is matched exactly, or, when it contains a star, only by the text before its last star. The
 * condition weights add up to the candidate's weight, and COMPARATOR uses that weight to put the
 * most specific candidate first. Equality and hashing cover only the setting name and the
 * condition set. So candidates with different values or sources are equal when those two agree.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BuildSettingValue {

  @NotNull
  private final BuildSettingValuesProvider mySource;
  @NotNull
  private final String mySettingName;
  @NotNull
  private final Set<ConditionSpec> myConditions;
  @NotNull
  private final Object myValue;

  public BuildSettingValue(
    @NotNull BuildSettingValuesProvider source,
    @NotNull String settingName,
    @NotNull List<ConditionSpec> conditions,
    @NotNull Object value) {
    mySource = source;
    mySettingName = settingName;
    // Copying into a set removes duplicate conditions and makes order irrelevant to equality. The
    // wrapper makes the exposed collection read-only.
    myConditions = Collections.unmodifiableSet(new THashSet<ConditionSpec>(conditions));
    myValue = value;
  }

  @NotNull
  public BuildSettingValuesProvider getSource() {
    return mySource;
  }

  @NotNull
  public Collection<ConditionSpec> getConditions() {
    return myConditions;
  }

  @NotNull
  public Object getValue() {
    return myValue;
  }

  private int getWeight() {
    int result = 0;
    // An unconditioned value weighs -1, which ranks it below any conditioned one, even a value
    // whose only condition is a lone star with weight 0.
    if (myConditions.isEmpty()) {
      return -1;
    }
    for (ConditionSpec each : myConditions) {
      result += each.getWeight();
    }
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append(mySettingName);
    for (ConditionSpec each : myConditions) {
      builder.append("[").append(each).append("]");
    }
    builder.append("=").append(myValue);
    return builder.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    BuildSettingValue that = (BuildSettingValue)o;

    if (!myConditions.equals(that.myConditions)) return false;
    if (!mySettingName.equals(that.mySettingName)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = mySettingName.hashCode();
    result = 31 * result + myConditions.hashCode();
    return result;
  }

  public static final Comparator<BuildSettingValue> COMPARATOR = new Comparator<BuildSettingValue>() {
    public int compare(BuildSettingValue o1, BuildSettingValue o2) {
      // Subtracts o1's weight from o2's, so heavier values sort first.
      return o2.getWeight() - o1.getWeight();
    }
  };

  public static class ConditionSpec {

    @NotNull
    private final String myFlavor;
    @NotNull
    private final String myPattern;

    public ConditionSpec(@NotNull String flavor, @NotNull String pattern) {
      this.myFlavor = flavor;
      this.myPattern = pattern;
    }

    @NotNull
    public String getFlavor() {
      return myFlavor;
    }

    @NotNull
    public String getPattern() {
      return myPattern;
    }

    public boolean matches(@Nullable String value) {
      // A null value is compared as the empty string.
      if (value == null) value = "";
      // Only the last star counts: the text before it is a literal prefix and the text after it is
      // ignored. For example, iphone*os matches iphoneXYZ because only iphone is checked.
      int star = myPattern.lastIndexOf("*");
      if (star == -1) return myPattern.equals(value);
      else {
        // A leading star matches any value, including an empty one, whatever follows the star.
        if (star == 0) return true;
        else {
          // Pattern.quote keeps any regex characters or earlier stars in the prefix literal.
          return value.matches(Pattern.quote(myPattern.substring(0, star)) + "(.*)");
        }
      }
    }

    /**
     * Weight ranks specificity: 0 for a lone star, 1 for a trailing star, and 2 otherwise. A
     * pattern with a star only in the middle therefore still weighs 2.
     */
    private int getWeight() {
      if ("*".equals(myPattern)) return 0;
      else if (myPattern.endsWith("*")) return 1;
      else return 2;
    }

    @Override
    public String toString() {
      return myFlavor + "=" + myPattern;
    }


    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ConditionSpec that = (ConditionSpec)o;

      if (!myFlavor.equals(that.myFlavor)) return false;
      if (!myPattern.equals(that.myPattern)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myFlavor.hashCode();
      result = 31 * result + myPattern.hashCode();
      return result;
    }
  }
}
