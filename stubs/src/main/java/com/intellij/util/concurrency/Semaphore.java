// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A count of holders: down() takes, up() gives back, waiting lasts until nobody holds it.
package com.intellij.util.concurrency;

public class Semaphore {
  private int myHolders;

  public synchronized void down() {
    myHolders++;
  }

  public synchronized void up() {
    if (myHolders > 0) myHolders--;
    notifyAll();
  }

  /**
   * Gives back one hold if there is one; false when nobody held it.
   */
  public synchronized boolean tryUp() {
    if (myHolders == 0) return false;
    up();
    return true;
  }

  public synchronized void waitForUnsafe() throws InterruptedException {
    while (myHolders > 0) wait();
  }
}
