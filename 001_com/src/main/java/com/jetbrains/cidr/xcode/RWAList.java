/*
 * A list that copies the given list into its own ArrayList and calls its checker's read check
 * before get and size and its write check before set, add and remove. The inherited AbstractList
 * methods, such as iterator, addAll and clear, go through these five, so they are checked too.
 */
package com.jetbrains.cidr.xcode;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A list whose reads and writes go through a {@link RWASupport.Checker}.
 */
public class RWAList<T> extends AbstractList<T> {
  private final List<T> myList;
  private final RWASupport.Checker myChecker;

  public RWAList() {
    this(new ArrayList<T>());
  }

  public RWAList(@NotNull List<T> list) {
    // Copied, so later changes to the argument list do not show here.
    myList = new ArrayList<T>(list);
    myChecker = RWASupport.NULL_CHECKER;
  }

  @Override
  public T get(int index) {
    myChecker.checkRead();
    return myList.get(index);
  }

  @Override
  public int size() {
    myChecker.checkRead();
    return myList.size();
  }

  @Override
  public T set(int index, T element) {
    myChecker.checkWrite();
    return myList.set(index, element);
  }

  @Override
  public void add(int index, T element) {
    myChecker.checkWrite();
    myList.add(index, element);
  }

  @Override
  public T remove(int index) {
    myChecker.checkWrite();
    return myList.remove(index);
  }
}
