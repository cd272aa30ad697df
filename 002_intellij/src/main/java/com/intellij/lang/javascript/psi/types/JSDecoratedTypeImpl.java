/*
 * Holds a wrapped type together with a set of decorations (nullable, not-nullable, array,
 * optional) and a list of generic arguments. It renders them as comment-type text and answers
 * class resolution and assignability by deferring to the wrapped type where the decorations allow
 * it. The decoration set is shared state: getDecorations returns the live set, so any change
 * through it changes later text and assignability results. The copy constructor gives an instance
 * whose set and argument list can change on their own.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A type with decorations (?T, !T, T=, T[]) or generic arguments (Vector.&lt;T&gt;).
 */
public class JSDecoratedTypeImpl extends JSTypeBaseImpl {
  /**
   * The wrapped type; getTypeText, resolveClass and isDirectlyAssignableType all end by asking it.
   */
  private final JSType myType;
  /**
   * Kept by reference and handed out as is by getDecorations, so a change through that getter
   * alters this object's text and assignability. It must not be null, since contains and isEmpty
   * are called on it unguarded.
   */
  private final EnumSet<JSTypeVisitor.TypeDecoration> myDecorations;
  /**
   * Rendered by position between ".<" and ">", and compared by position in
   * isDirectlyAssignableType; an empty list means no generic part at all.
   */
  private final List<JSType> myGenericArguments;

  public JSDecoratedTypeImpl(JSType type, EnumSet<JSTypeVisitor.TypeDecoration> decorations, List<JSType> genericArguments,
                             JSTypeSource source) {
    super(source);
    myType = type;
    myDecorations = decorations;
    myGenericArguments = genericArguments;
  }

  /** A copy whose decorations can be changed without touching the original's. */
  public JSDecoratedTypeImpl(JSDecoratedTypeImpl original) {
    // Only the decoration set and the argument list are new objects; the wrapped type and each
    // argument type are the same objects as in the original.
    this(original.myType, EnumSet.copyOf(original.myDecorations), new ArrayList<JSType>(original.myGenericArguments),
         original.getSource());
  }

  public JSType getType() {
    return myType;
  }

  /** The decorations themselves, not a copy. */
  public EnumSet<JSTypeVisitor.TypeDecoration> getDecorations() {
    return myDecorations;
  }

  public List<JSType> getGenericArguments() {
    return myGenericArguments;
  }

  @NotNull
  public String getTypeText() {
    StringBuilder text = new StringBuilder();
    if (myDecorations.contains(JSTypeVisitor.TypeDecoration.NULLABLE)) text.append('?');
    if (myDecorations.contains(JSTypeVisitor.TypeDecoration.NOT_NULLABLE)) text.append('!');
    // Parentheses only when a function or composite type carries at least one decoration, so the
    // mark applies to the whole: NULLABLE and ARRAY over the union Array|string give
    // ?(Array|string)[], while generic arguments alone never add them.
    boolean parenthesized = (myType instanceof JSFunctionTypeImpl || myType instanceof JSCompositeTypeImpl) && !myDecorations.isEmpty();
    text.append(parenthesized ? "(" + myType.getTypeText() + ")" : myType.getTypeText());
    if (!myGenericArguments.isEmpty()) {
      text.append(".<");
      // Arguments are joined with ", " and no leading separator; Vector with arguments int and
      // String renders Vector.<int, String>.
      for (int i = 0; i < myGenericArguments.size(); i++) text.append(i > 0 ? ", " : "").append(myGenericArguments.get(i).getTypeText());
      text.append('>');
    }
    // Suffixes come after the generic part and in this order, so ARRAY and OPTIONAL together
    // render T[]=.
    if (myDecorations.contains(JSTypeVisitor.TypeDecoration.ARRAY)) text.append("[]");
    if (myDecorations.contains(JSTypeVisitor.TypeDecoration.OPTIONAL)) text.append('=');
    return text.toString();
  }

  /** An array of T is no T; other decorations keep the class of the type they wrap. */
  public JSClass resolveClass() {
    return myDecorations.contains(JSTypeVisitor.TypeDecoration.ARRAY) ? null : myType.resolveClass();
  }

  public boolean isDirectlyAssignableType(JSType rightSide, ProcessingContext context) {
    if (rightSide instanceof JSDecoratedTypeImpl) {
      JSDecoratedTypeImpl other = (JSDecoratedTypeImpl)rightSide;
      // Both sides decorated: with equal array marks and equal argument counts, each argument and
      // then the wrapped types are compared by position, and that result is final, even when
      // false. NULLABLE, NOT_NULLABLE and OPTIONAL are not compared here.
      if (other.myDecorations.contains(JSTypeVisitor.TypeDecoration.ARRAY) == myDecorations.contains(JSTypeVisitor.TypeDecoration.ARRAY) &&
          other.myGenericArguments.size() == myGenericArguments.size()) {
        for (int i = 0; i < myGenericArguments.size(); i++) {
          if (!myGenericArguments.get(i).isDirectlyAssignableType(other.myGenericArguments.get(i), context)) return false;
        }
        return myType.isDirectlyAssignableType(other.myType, context);
      }
    }
    // Without the array mark a decoration only says where null goes: the wrapped type decides.
    if (!myDecorations.contains(JSTypeVisitor.TypeDecoration.ARRAY) && myGenericArguments.isEmpty() &&
        myType.isDirectlyAssignableType(rightSide, context)) {
      return true;
    }
    // Left to the base class: an array or generic type facing a value of another shape, or a
    // wrapped type that refused the value.
    return super.isDirectlyAssignableType(rightSide, context);
  }
}
