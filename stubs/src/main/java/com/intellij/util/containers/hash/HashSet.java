// Stand-in for the IDE platform's class of this name: a plain hash set.
package com.intellij.util.containers.hash;

public class HashSet<E> extends java.util.HashSet<E> {
}
