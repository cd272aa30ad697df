/*
 * Chooses one value of a build setting from several conditional candidates. A selector first
 * filters the candidates with retainSuitable. select then sorts the survivors so the most heavily
 * weighted one comes first, and returns it, or null when nothing survives. A leaf selector keeps a
 * candidate only if every condition of its flavor matches one of its actual values. and() chains
 * two selectors, so the right one filters only what the left one kept.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.frameworks.AppleSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class BuildSettingSelector {

  @Nullable
  public BuildSettingValue select(@NotNull Collection<BuildSettingValue> settings) {
    // Works on a copy, so the collection the caller passed in is never reordered.
    List<BuildSettingValue> suitable = new ArrayList<>(settings);
    suitable = retainSuitable(suitable);
    // COMPARATOR puts the highest weight first. For example, a value conditioned on sdk=iphoneos*
    // weighs 1 and an unconditioned value weighs -1, so the first one is returned.
    // Collections.sort is stable, so equal weights keep their input order.
    Collections.sort(suitable, BuildSettingValue.COMPARATOR);
    return ContainerUtil.getFirstItem(suitable, null);
  }

  @NotNull
  public BuildSettingSelector and(@Nullable BuildSettingSelector right) {
    // A null right operand returns this selector as it is instead of wrapping it.
    final BuildSettingSelector selector = right == null ? this : new AndSelector(this, right);
    return selector;
  }

  protected abstract List<BuildSettingValue> retainSuitable(@NotNull List<BuildSettingValue> values);

  @NotNull
  public static BuildSettingSelector nil() {
    // A null flavor makes every condition apply, and with no actual values no condition can match.
    // So only candidates with no conditions at all survive.
    return new LeafSelector(null, Collections.<String>emptyList());
  }

  @NotNull
  public static BuildSettingSelector sdk(@Nullable AppleSdk sdk) {
    // Without an SDK the list is empty, so any candidate carrying an sdk condition is dropped.
    return new LeafSelector("sdk", sdk == null ? Collections.<String>emptyList() : Collections.singletonList(sdk.getName()));
  }

  @NotNull
  public static BuildSettingSelector arch(@Nullable List<ArchitectureValue> architectures) {
    // A null architecture list acts like an empty one and rejects every candidate that has an arch
    // condition.
    List<String> archs = Collections.emptyList();
    if (architectures != null) {
      archs = new ArrayList<String>(architectures.size());
      for (ArchitectureValue each : architectures) {
        archs.add(each.getId());
      }
    }
    return new LeafSelector("arch", archs);
  }

  private static class LeafSelector extends BuildSettingSelector {

    @Nullable
    private final String myFlavor;
    @NotNull
    private final List<String> myActualValues;

    LeafSelector(@Nullable String flavor, @NotNull List<String> actualValues) {
      myFlavor = flavor;
      myActualValues = actualValues;
    }

    @Override
    protected List<BuildSettingValue> retainSuitable(@NotNull List<BuildSettingValue> values) {
      final List<BuildSettingValue> result = new ArrayList<>(values.size());
      // A candidate is dropped as soon as one condition of this flavor matches none of the actual
      // values, and conditions of other flavors are ignored. For example, flavor arch with values
      // [arm64, armv7] keeps arch=arm* but drops arch=x86_64.
      values:
      for (BuildSettingValue eachValue : values) {
        for (BuildSettingValue.ConditionSpec eachCondition : eachValue.getConditions()) {
          final boolean flavorMatches = myFlavor == null || myFlavor.equals(eachCondition.getFlavor());
          if (flavorMatches) {
            boolean matches = false;
            for (String eachActualValue : myActualValues) {
              if (eachCondition.matches(eachActualValue)) {
                matches = true;
                break;
              }
            }
            if (!matches) {
              continue values;
            }
          }
        }
        result.add(eachValue);
      }
      return result;
    }
  }

  private static class AndSelector extends BuildSettingSelector {

    private final BuildSettingSelector myLeft;
    private final BuildSettingSelector myRight;

    public AndSelector(@NotNull BuildSettingSelector left, @NotNull BuildSettingSelector right) {
      myLeft = left;
      myRight = right;
    }

    @Override
    protected List<BuildSettingValue> retainSuitable(@NotNull List<BuildSettingValue> values) {
      // The left selector filters first, and the right one sees only what the left one kept.
      return myRight.retainSuitable(myLeft.retainSuitable(values));
    }
  }
}
