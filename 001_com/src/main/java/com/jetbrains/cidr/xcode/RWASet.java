/*
 * A set kept in a LinkedHashSet, in insertion order, that calls its checker's read check for
 * contains, iterator and size and its write check for add, remove and an iterator's remove.
 */
package com.jetbrains.cidr.xcode;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * An insertion-ordered set whose reads and writes go through a {@link RWASupport.Checker}.
 */
public class RWASet<T> extends AbstractSet<T> {
  private final Set<T> mySet;
  private final RWASupport.Checker myChecker;

  public RWASet(@NotNull Set<T> set) {
    mySet = new LinkedHashSet<T>(set);
    myChecker = RWASupport.NULL_CHECKER;
  }

  @Override
  public boolean contains(Object o) {
    myChecker.checkRead();
    return mySet.contains(o);
  }

  @Override
  public boolean add(T t) {
    myChecker.checkWrite();
    return mySet.add(t);
  }

  @Override
  public boolean remove(Object o) {
    myChecker.checkWrite();
    return mySet.remove(o);
  }

  @NotNull
  @Override
  public Iterator<T> iterator() {
    // Read access is checked once per iterator; hasNext and next then run unchecked, while remove
    // on the iterator checks write access before changing the set.
    myChecker.checkRead();
    final Iterator<T> it = mySet.iterator();
    return new Iterator<T>() {
      public boolean hasNext() {
        return it.hasNext();
      }

      public T next() {
        return it.next();
      }

      public void remove() {
        myChecker.checkWrite();
        it.remove();
      }
    };
  }

  @Override
  public int size() {
    myChecker.checkRead();
    return mySet.size();
  }
}
