package com.jetbrains.objc;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Processor;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCCommonProcessors {
  private OCCommonProcessors() {
  }

  /**
   * Holds the values back and, on finish, passes them on ordered by the first condition each one
   * meets; values meeting none are dropped. With onlyBestClass, only the values of the first
   * condition that any value met are passed on.
   */
  public static class OrderedProcessor<T> implements Processor<T> {
    private final Processor<? super T> myDelegate;
    private final boolean myOnlyBestClass;
    private final Condition<? super T>[] myConditions;
    private final List<List<T>> myClasses = new ArrayList<List<T>>();

    public OrderedProcessor(@NotNull Processor<? super T> delegate, Condition<? super T>... conditions) {
      this(delegate, false, conditions);
    }

    public OrderedProcessor(@NotNull Processor<? super T> delegate, boolean onlyBestClass, Condition<? super T>... conditions) {
      myDelegate = delegate;
      myOnlyBestClass = onlyBestClass;
      myConditions = conditions;
      for (int i = 0; i < conditions.length; i++) {
        myClasses.add(new ArrayList<T>());
      }
    }

    @Override
    public boolean process(T t) {
      // A value goes only into the class of the first condition it meets, so it is never held
      // twice.
      for (int i = 0; i < myConditions.length; i++) {
        if (myConditions[i].value(t)) {
          myClasses.get(i).add(t);
          break;
        }
      }
      // This always returns true, so the producer runs to the end. A stop by the delegate shows
      // only in finish.
      return true;
    }

    /**
     * Passes the held values on; false when the delegate stopped.
     */
    public boolean finish() {
      for (List<T> values : myClasses) {
        for (T value : values) {
          if (!myDelegate.process(value)) return false;
        }
        // The break comes after the whole class has passed, and empty classes are skipped. With
        // conditions [A, B] and values held only under B, all of B's values pass.
        if (myOnlyBestClass && !values.isEmpty()) break;
      }
      return true;
    }
  }

  /**
   * Passes on the symbols of one class only.
   */
  public static class TypeFilteredProcessor<T extends OCSymbol> implements Processor<OCSymbol> {
    private final Processor<T> myDelegate;
    private final Class<T> myClass;

    public TypeFilteredProcessor(@NotNull Processor<T> delegate, @NotNull Class<T> symbolClass) {
      myDelegate = delegate;
      myClass = symbolClass;
    }

    @Override
    public boolean process(OCSymbol symbol) {
      // Symbols of other classes are skipped but keep the processing going. Only the delegate can
      // stop it.
      return !myClass.isInstance(symbol) || myDelegate.process(myClass.cast(symbol));
    }
  }
}
