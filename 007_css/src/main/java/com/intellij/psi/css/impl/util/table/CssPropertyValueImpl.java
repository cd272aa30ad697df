/*
 * Models one node of a CSS property's value grammar and answers completion queries against a chain
 * of terms already typed. A node is either a leaf holding one value or a group whose type (ANY,
 * FULL_ANY, DEFAULT, OR or another) decides how its children combine. getVariants is the entry
 * point: it checks the node's prefix term type and whether the node is already satisfied, then
 * createVariants picks this leaf or suitable children according to the group type. A node is
 * satisfied when getCompletionCount, the number of context terms it has matched, reaches
 * getMaxCompletionContextLength, the most terms it can take. Both methods recurse through children
 * and use isValueBelongs to match a single term.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssPropertyValue;
import com.intellij.psi.css.CssTermType;
import com.intellij.psi.css.impl.CssTermTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssPropertyValueImpl extends CssTableValueBase<CssPropertyValue, Object> implements CssPropertyValue {
  /**
   * Name of another property's value that this node refers to; it stays null until setRefName is
   * called.
   */
  private String myRefName;
  /**
   * When false, getMaxCompletionContextLength returns 0 and isCompleted reports true for any
   * non-empty context, so the node offers no grammar variants once a term is typed.
   */
  private boolean myComplete = true;

  public CssPropertyValueImpl(final CssTableValue.Type type) {
    super(type);
  }

  public CssPropertyValueImpl(@NonNls final Object v) {
    super(v);
  }

  public boolean isComplete() {
    return myComplete;
  }

  public void setComplete(final boolean complete) {
    myComplete = complete;
  }

  @Override
  @Nullable
  public String getRefName() {
    return myRefName;
  }

  public void setRefName(@NotNull final String refName) {
    assert refName != null;
    myRefName = refName;
  }

  /**
   * Gives the most context terms this node can consume, where Integer.MAX_VALUE means unbounded
   * and 0 marks a node flagged incomplete.
   */
  @Override
  public int getMaxCompletionContextLength() {
    if (isComplete()) {
      if (isGroup()) {
        final CssTableValue.Type type = this.getType();
        int result = 0;

        // Groups other than ANY and DEFAULT match one child at a time; e.g. two leaf children with
        // min 1 and max 3 give 1 * 3 = 3.
        if (CssTableValue.Type.ANY != type && CssTableValue.Type.DEFAULT != type) {
          // longest child, repeated up to the max count
          for (CssPropertyValue each : getChildren()) {
            final int childLength = each.isGroup() ? each.getMaxCompletionContextLength() : 1;

            result = result < childLength ? childLength : result;
          }

          final int maxCount = getMaxCount();
          final int minCount = getMinCount();

          // Without counts the group takes one child's worth of terms, and an unbounded maximum
          // makes it take any number.
          if (minCount == -1 && maxCount == -1) return result;

          if (maxCount == -1) return Integer.MAX_VALUE;

          return result * maxCount;
        } else {
          // ANY and DEFAULT may use every child, so child lengths add up and saturate at
          // Integer.MAX_VALUE once a child is unbounded; e.g. leaves a, b and c give 3.
          for (CssPropertyValue each : getChildren()) {
            if (result < Integer.MAX_VALUE) {
              final int inc = each.isGroup() ? each.getMaxCompletionContextLength() : 1;

              result = inc < Integer.MAX_VALUE ? result + inc : Integer.MAX_VALUE;
            }
          }

          return result;
        }
      } else {
        // not group
        final int maxCount = getMaxCount();
        final int minCount = getMinCount();

        // A leaf with no counts takes one term, an unbounded maximum takes any number, and
        // otherwise it takes up to maxCount terms.
        if (-1 == minCount && -1 == maxCount) {
          return 1;
        }

        if (-1 == maxCount) {
          return Integer.MAX_VALUE;
        }

        return maxCount;
      }
    } else return 0;
  }

  /**
   * Counts how many terms of the context this node has matched; callers must not pass an empty
   * context.
   */
  @Override
  public int getCompletionCount(@NotNull final CssCompletionContext context) {
    ProgressManager.checkCanceled();
    assert !context.isEmpty();

    if (isGroup()) {
      final CssTableValue.Type type = this.getType();
      int completionCount = 0;

      for (CssPropertyValue each : getChildren()) {
        // Only children that the context has already completed contribute their count.
        final int childCompletionCount = each.isCompleted(context) ? each.getCompletionCount(context) : 0;

        if (CssTableValue.Type.ANY == type || CssTableValue.Type.DEFAULT == type || CssTableValue.Type.FULL_ANY == type) {
          // For ANY, DEFAULT and FULL_ANY, child counts are added only when the context is at
          // least as long as this group's maximum length, so a shorter context leaves the count at
          // 0.
          if (context.getLength() >= getMaxCompletionContextLength()) {
            completionCount = completionCount + (int)childCompletionCount;
          }
        } else {
          final int minCount = getMinCount();
          final int maxCount = getMaxCount();

          // Without counts the group matched one alternative, so the best child's count wins; an
          // unbounded maximum returns 0 at once, and a bounded one sums the children.
          if (-1 == minCount && -1 == maxCount) {
            completionCount = completionCount < childCompletionCount ? childCompletionCount : completionCount;
          } else if (maxCount == -1) {
            return 0;
          } else {
            completionCount += childCompletionCount;
          }
        }
      }
      return completionCount;
    } else {
      int count = 0;

      CssCompletionContext c = context;

      // A leaf walks from the context up its parent chain and adds one for each element it
      // accepts; e.g. a chain of three terms, two of which equal the value, gives 2.
      while (c != null) {
        count = count + (isValueBelongs(c.getElement()) ? 1 : 0);
        c = c.getParent();
      }

      return count;
    }
  }

  @Override
  public boolean isCompleted(@NotNull final CssCompletionContext context) {
    ProgressManager.checkCanceled();
    if (context.isEmpty()) return false;

    // An incomplete node counts as completed; any other node is done once its matched count
    // reaches its maximum length.
    return !isComplete() || getCompletionCount(context) >= getMaxCompletionContextLength();
  }

  /**
   * Only the prefix "$number$" maps to a term type, NUMBER; any other or missing prefix gives
   * null, which matchesContext passes on to the context.
   */
  @Nullable
  protected CssTermType getPrefixTermType() {
    final String prefix = getPrefix();

    if (prefix != null) {
      if ("$number$".equals(prefix)) return CssTermTypes.NUMBER;
    }

    return null;
  }

  private boolean matchesContext(@NotNull final CssCompletionContext context) {
    return context.matchesTermType(getPrefixTermType());
  }

  /**
   * With nothing typed yet, a group offers its children and a leaf offers itself; otherwise groups
   * dispatch by type, with ANY and FULL_ANY sharing one strategy and every type other than DEFAULT
   * handled as OR.
   */
  @NotNull
  protected List<? extends CssPropertyValue> createVariants(@NotNull final CssCompletionContext context, final PsiElement contextElement) {
    if (context.isEmpty()) {
      if (isGroup()) {
        final List<CssPropertyValue> children = getChildren();

        assert children != null;

        return children;
      }

      final List<CssPropertyValue> list = createValueList();

      assert list != null;

      return list;
    } else {
      if (isGroup()) {
        switch (getType()) {
          case ANY:
            return createAnyVariants(context, contextElement);
          case FULL_ANY:
            return createAnyVariants(context, contextElement);
          case DEFAULT:
            return createDefaultVariants(context, contextElement);
          default:
            return createOrVariants(context, contextElement);
        }
      } else {
        final List<CssPropertyValue> list = createValueList();

        assert list != null;

        return list;
      }
    }
  }

  @NotNull
  private List<CssPropertyValue> createAnyVariants(@NotNull final CssCompletionContext context, final PsiElement contextElement) {
    // An ANY group stays open while fewer terms are matched than it has children.
    final int maxCount = getChildren().size();
    final int completionCount = getCompletionCount(context);

    if (completionCount < maxCount) {
      List<CssPropertyValue> result = new ArrayList<>();

      // The first choice is the variants of unfinished children that accept the current term; the
      // fallback is the unfinished children themselves, and the last resort is every child.
      for (CssPropertyValue each : getChildren()) {
        if (!each.isCompleted(context) && each.isValueBelongs(context.getElement())) {
          result.addAll(each.getVariants(context, contextElement));
        }
      }

      if (result.isEmpty()) {
        for (CssPropertyValue each : getChildren()) {
          if (!each.isCompleted(context)) {
            result.add(each);
          }
        }
      }

      if (result.isEmpty()) {
        for (CssPropertyValue each : getChildren()) {
          result.add(each);
        }
      }

      assert result != null;

      return result;
    } else {
      // Collections.emptyList is immutable, so callers must not add to this result.
      List<CssPropertyValue> list = Collections.emptyList();

      assert list != null;

      return list;
    }
  }

  @NotNull
  private List<CssPropertyValue> createDefaultVariants(@NotNull final CssCompletionContext context, final PsiElement contextElement) {
    // With no min count the limit is 1; otherwise it is the max count, or no limit when max is unbounded.
    int maxCount = -1 == getMinCount() ? 1 : -1 == getMaxCount() ? Integer.MAX_VALUE : getMaxCount();
    final int completionCount = getCompletionCount(context);

    if (completionCount < maxCount) {
      List<CssPropertyValue> result = new ArrayList<>();

      // Children are tried in order and only the first unfinished one supplies variants, so a
      // DEFAULT group is filled one child at a time; if that yields nothing, every child is
      // offered.
      for (CssPropertyValue each : getChildren()) {
        if (!each.isCompleted(context)) {
          result.addAll(each.getVariants(context, contextElement));
          break;
        }
      }

      if (result.isEmpty()) {
        for (CssPropertyValue each : getChildren()) {
          result.add(each);
        }
      }

      assert result != null;

      return result;
    } else {
      final List<CssPropertyValue> list = Collections.emptyList();

      assert list != null;

      return list;
    }
  }

  @NotNull
  private List<CssPropertyValue> createOrVariants(@NotNull final CssCompletionContext context, final PsiElement contextElement) {
    // Unlike DEFAULT, both a missing minimum and an unbounded maximum limit an OR group to one
    // matched term; e.g. min 1 and max 4 allow 4.
    int maxCount = getMinCount() == -1 ? 1 : getMaxCount() == -1 ? 1 : getMaxCount();
    final int completionCount = getCompletionCount(context);

    if (completionCount < maxCount) {
      final List<CssPropertyValue> result = new ArrayList<>();

      for (CssPropertyValue each : getChildren()) {
        if (!each.isCompleted(context)) {
          if (each.isValueBelongs(context.getElement())) {
            result.addAll(each.getVariants(context, contextElement));
          }
        }
      }

      // When no unfinished child accepts the current term, the group offers itself as a single
      // value.
      if (result.isEmpty()) {
        final List<CssPropertyValue> list = createValueList();

        assert list != null;

        return list;
      } else {
        assert result != null;

        return result;
      }
    } else {
      final List<CssPropertyValue> list = Collections.emptyList();

      assert list != null;

      return list;
    }
  }

  @Override
  public boolean isValueBelongs(@Nullable final PsiElement element) {
    if (element == null) return false;

    // A group accepts an element when any child does; the non-short-circuit | still asks every
    // child.
    if (this.isGroup()) {
      boolean belongs = false;

      for (CssPropertyValue each : getChildren()) {
        belongs = belongs | each.isValueBelongs(element);
      }

      return belongs;
    } else {
      // Only the typed text is lowercased, so matching ignores its case but not the case of the
      // stored value.
      final String text = element.getText().toLowerCase();

      assert text != null;

      // A value "name(" takes a call of the function name, whatever its arguments; a vendor-prefixed
      // value, such as -webkit-linear-gradient(, stands for the unprefixed one.
      final String value = String.valueOf(getValue());
      final String unprefixed = CssElementDescriptorFactory.withoutVendorPrefix(text);
      return text.equals(value) || value.endsWith("(") && text.startsWith(value) ||
             unprefixed.equals(value) || value.endsWith("(") && unprefixed.startsWith(value);
    }
  }

  /**
   * Builds a new mutable list holding only this node.
   */
  private List<CssPropertyValue> createValueList() {
    return new ArrayList<>(Arrays.asList(new CssPropertyValueImpl[] {this}));
  }

  @Override
  @NotNull
  public List<? extends CssPropertyValue> getVariants(@NotNull final CssCompletionContext context, final PsiElement contextElement) {
    // Dynamic variants, when present, replace the grammar entirely; otherwise nothing is offered
    // if the context's term type does not fit the prefix or the node is completed.
    final List<? extends CssPropertyValue> dynamicVariants = getDynamicVariants(contextElement);

    if (dynamicVariants.size() > 0) {
      assert dynamicVariants != null;

      return dynamicVariants;
    }

    if (!matchesContext(context) || isCompleted(context)) {
      List<CssPropertyValue> list = Collections.emptyList();

      assert list != null;

      return list;
    }

    final List<? extends CssPropertyValue> list = createVariants(context, contextElement);

    assert list != null;

    return list;
  }

  /**
   * This version always returns an empty immutable list, so getVariants here always falls through
   * to the grammar.
   */
  @NotNull
  public List<? extends CssPropertyValue> getDynamicVariants(@NotNull final PsiElement contextElement) {
    List<CssPropertyValue> list = Collections.emptyList();

    assert list != null;

    return list;
  }
}
