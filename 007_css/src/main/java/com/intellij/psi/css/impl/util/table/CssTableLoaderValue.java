/*
 * Holds one node of a CSS value table while it is being loaded, keeps each child's parent link in
 * step with the child list, and writes the tree as XML through XmlStringWriter. write emits the
 * group type, count and prefix attributes, then either a group tag with each child written
 * recursively or a single value tag. A leaf string is read as a name followed by markers such as
 * #func, #optfunc, #propref, #typeref and #helpref=. getMapKey extracts that name to pick the
 * vtype from a static table. toString renders the same tree in bracketed grammar notation.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.util.containers.HashSet;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CssTableLoaderValue extends CssTableValueBase<CssTableLoaderValue, String> {
  /**
   * Maps a value name, as returned by getMapKey, to the vtype that is written; several names share
   * one vtype, e.g. "number" and "non-negative-integer" both become "integer".
   */
  @NonNls private final static Map<String, String> ourValueTypes = new THashMap<>();
  /**
   * Raw leaf strings whose value tag is written with donotcomplete set.
   */
  @NonNls private final static List<String> ourDoNotCompleteValues;

  private CssTableLoaderValue myParent;

  static {
    ourValueTypes.put("angle", "angle");
    ourValueTypes.put("percentage", "percentage");
    ourValueTypes.put("length", "length");
    ourValueTypes.put("shape", "shape");
    ourValueTypes.put("uri", "uri");
    ourValueTypes.put("uri", "uri");
    ourValueTypes.put("counter", "counter");
    ourValueTypes.put("attr", "attr");
    ourValueTypes.put("string", "string");
    ourValueTypes.put("border-style", "border-style");
    ourValueTypes.put("border-width", "border-width");
    ourValueTypes.put("color", "color");
    ourValueTypes.put("identifier", "identifier");
    ourValueTypes.put("integer", "integer");
    ourValueTypes.put("number", "integer");
    ourValueTypes.put("time", "time");
    ourValueTypes.put("generic-family", "generic-font-family");
    ourValueTypes.put("family-name", "font-family");
    ourValueTypes.put("absolute-size", "absolute-size");
    ourValueTypes.put("relative-size", "relative-size");
    ourValueTypes.put("frequency", "frequency");
    ourValueTypes.put("margin-width", "margin-width");
    ourValueTypes.put("padding-width", "padding-width");
    ourValueTypes.put("non-negative-integer", "integer");
    ourValueTypes.put("image", "uri");
    ourValueTypes.put(", family-name#helpref=fonts.html#value-def-family-name", "font-family");

    ourDoNotCompleteValues = new ArrayList<>();

    ourDoNotCompleteValues.add("string#helpref=syndata.html#value-def-string");
    ourDoNotCompleteValues.add("number#helpref=syndata.html#value-def-number");
  }

  public CssTableLoaderValue(@NotNull final CssTableValue.Type type) {
    super(type);
  }

  public CssTableLoaderValue(@Nullable final String value) {
    super(value);
  }

  @Nullable
  public CssTableLoaderValue getParent() {
    return myParent;
  }

  public void setParent(@Nullable final CssTableLoaderValue parent) {
    myParent = parent;
  }

  @Override
  public CssTableLoaderValue addChild(@NotNull final CssTableLoaderValue child) {
    assert child != null;
    // The parent is set before the child joins the list and cleared only after it leaves;
    // removeAllChildren clears every parent before the list is emptied.
    child.setParent(this);
    return super.addChild(child);
  }

  @Override
  public void removeChild(@NotNull final CssTableLoaderValue child) {
    assert child != null;
    super.removeChild(child);
    child.setParent(null);
  }

  @Override
  protected void removeAllChildren() {
    for (CssTableLoaderValue child : this.getChildren()) {
      child.setParent(null);
    }

    super.removeAllChildren();
  }

  @SuppressWarnings({"StringEquality"})
  public void write(@NotNull final String propertyName, @NotNull final XmlStringWriter writer) {
    // Only ANY, FULL_ANY and OR write a type attribute; other group types write none.
    switch (getType()) {
      case ANY:
        writer.addAttribute("type", CssTableValue.Type.ANY.toString().toLowerCase());
        break;
      case FULL_ANY:
        writer.addAttribute("type", CssTableValue.Type.FULL_ANY.toString().toLowerCase());
        break;
      case OR:
        writer.addAttribute("type", CssTableValue.Type.OR.toString().toLowerCase());
        break;
      default:
        {
        }
    }

    // min and max are always written together, and only when a minimum is set.
    if (-1 != getMinCount()) {
      writer.addAttribute("min", getMinCount());
      writer.addAttribute("max", getMaxCount());
    }
    if (getPrefix() != null) {
      writer.addAttribute("prefix", getPrefix());
    }

    if (isGroup()) {
      final boolean[] notComplete = new boolean[] {false};

      // The visitor flags the group donotcomplete when a visited value has a child whose string is
      // exactly the identifier entry.
      accept(new CssTableValueVisitor<CssTableLoaderValue>() {
        @Override
        public void visit(@NotNull final CssTableLoaderValue value) {
          for (CssTableLoaderValue each : value.getChildren()) {
            final String s = each.getValue();

            if (s != null) {
              if (s.equals("identifier#helpref=syndata.html#value-def-identifier")) {
                notComplete[0] = true;
              }
            }
          }
        }
      });

      if (notComplete[0]) {
        writer.addAttribute("donotcomplete", "true");
      }

      writer.printlnOpeningTag("group");
      for (CssTableLoaderValue each : getChildren()) {
        each.write(propertyName, writer);
      }
      writer.printlnClosingTag();
    } else {
      String v = getValue();
      assert v != null;

      if (ourDoNotCompleteValues.contains(v)) {
        writer.addAttribute("donotcomplete", "true");
      }

      // A #func marker yields a function value named by the text before the first '(' or '#'; e.g.
      // "rgb(#func" gives function-name rgb. "#optfunc" does not contain "#func", so the two
      // checks cannot both match.
      final int funcNdx = v.indexOf("#func");

      if (funcNdx >= 0) {
        String functionName = getMapKey(v);
        if (functionName != null) {
          writer.addAttribute("vtype", "function");
          writer.addAttribute("function-name", functionName);
          writer.printlnShortTag("value");
          return;
        }
      }
      final int optfuncNdx = v.indexOf("#optfunc");

      if (optfuncNdx >= 0) {
        String functionName = getMapKey(v);
        if (functionName != null) {
          writer.addAttribute("vtype", "optional-function");
          writer.addAttribute("function-name", functionName);
          writer.printlnShortTag("value");
          return;
        }
      }
      final int proprefNdx = v.indexOf("#propref");
      // #typeref forces a vtype: a name missing from ourValueTypes is written as identifier and
      // recorded in ourUnknownTypes.
      final boolean forceTypeRef = v.contains("#typeref");
      final String key =getMapKey(v);
      String valueType = ourValueTypes.get(key);
      if(forceTypeRef && valueType == null){
        valueType = "identifier";
        ourUnknownTypes.add(key);
      }
      if (valueType != null) {
        writer.addAttribute("vtype", valueType);

        // With #propref, refname is written only when the referenced name differs from the
        // property being written.
        if (-1 != proprefNdx && !propertyName.equals(v.substring(0, proprefNdx))) {
          writer.addAttribute("refname", v.substring(0, proprefNdx));
        }

        writer.printlnShortTag("value");
      } else {
        final int helprefNdx = v.indexOf("#helpref=");

        if (-1 != helprefNdx) {
          // The offset skips the whole "#helpref=" marker, which is one character longer than
          // "helpref="; e.g. "auto#helpref=box.html" gives helpRef box.html and tag text auto.
          writer.addAttribute("helpRef", v.substring(helprefNdx + "helpref=".length() + 1));
          writer.printlnFullTag("value", v.substring(0, helprefNdx));
        } else if (-1 != proprefNdx) {
          writer.addAttribute("vtype", "ref");

          writer.addAttribute("refname", v.substring(0, proprefNdx));
          writer.printlnShortTag("value");
        } else {
          writer.printlnFullTag("value", v);
        }
      }
    }
  }

  /**
   * Returns the text before whichever of '#' or '(' comes first, or null when neither occurs; e.g.
   * "length#typeref" gives length and "attr(#optfunc" gives attr.
   */
  @Nullable
  private static String getMapKey(final String v) {
    String functionName;
    final int sharpIndex = v.indexOf('#');
    final int parenIndex = v.indexOf('(');

    functionName = null;
    if (sharpIndex != -1) {
      final int min = parenIndex < sharpIndex && parenIndex != -1 ? parenIndex : sharpIndex;
      functionName = v.substring(0, min);
    } else if (parenIndex != -1) {
      functionName = v.substring(0, parenIndex);
    }

    return functionName;
  }

  @Override
  public String toString() {
    if (!isGroup()) {
      return getValue();
    }
    StringBuilder builder = new StringBuilder();
    builder.append("[");

    for (Iterator<CssTableLoaderValue> it = getChildren().iterator(); it.hasNext();) {
      CssTableLoaderValue child = it.next();

      builder.append(child);
      if (it.hasNext()) {
        // The separator follows the group type, so an OR group of a and b prints as [a | b] and an
        // ANY group as [a || b].
        if (getType() == CssTableValue.Type.OR) {
          builder.append(" | ");
        } else if (getType() == CssTableValue.Type.ANY) {
          builder.append(" || ");
        } else if (getType() == CssTableValue.Type.FULL_ANY) {
          builder.append(" && ");
        } else {
          builder.append(" ");
        }
      }
    }

    builder.append("]");
    return builder.toString();
  }

  /**
   * Static, so it accumulates names across every write call on every instance.
   */
  static Set<String> ourUnknownTypes = new HashSet<>();
}
