/*
 * Lists the elements of an unordered hash container by walking its bucket array in the debugged
 * process. Each bucket slot holds a pointer to a chain of nodes, and each node's next pointer is
 * read from just past the stored value. willExpand must run first: after the superclass setup it
 * reads the bucket count and the bucket array address, then moves the cursor onto the first
 * non-empty bucket. Subclasses decide only whether nodes cache hash codes, which moves the next
 * pointer one pointer width further. The child count comes from _M_element_count.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.ValueCaster;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCValue;

import org.jetbrains.annotations.NotNull;

public abstract class StdHashtableBasedContainerRenderer extends StdAssociativeContainerRenderer {
  /**
   * When true, each node holds a hash code after its value, so the next pointer sits one pointer
   * width further on.
   */
  private boolean myCacheHashcodes;
  /**
   * Count of buckets already left behind; iteration ends when it equals myBucketCount.
   */
  private int myCurrentBucketIndex;
  private long myBucketCount;
  /**
   * Address of the current slot in the bucket array.
   */
  private long myCurrentBucket;
  /**
   * Address of the node to read next; 0 means the current bucket's chain is used up.
   */
  private long myCurrentNode;

  public StdHashtableBasedContainerRenderer(OCPhysicalValue cidrPhysicalValue, ValueCaster caster) {
    super(cidrPhysicalValue, caster);
  }

  @Override
  protected void willExpand(DebuggerBackendDriver driver) throws ExecutionException, DBCannotCollectVariablesException {
    super.willExpand(driver);
    try {
      myCacheHashcodes = isCachingHashcodes();
    } catch (DBCannotEvaluateException e) {
      throw new DBCannotCollectVariablesException(e);
    }
    myCurrentBucketIndex = 0;
    myBucketCount = findChildRecursively(myValue.getVar(), "_M_bucket_count", driver).intValue();
    myCurrentBucket = findChildRecursively(myValue.getVar(), "_M_buckets", driver).intValue();
    // A failure while placing the cursor is only logged, so expansion goes on with the cursor as
    // far as it got.
    try {
      rewindCurrentNodeToTheBeginOfCurrentBucket(driver);
      skipEmptyBuckets(driver);
    } catch (DBCannotEvaluateException e) {
      OCDebuggerLog.LOG.debug(e);
    }
  }

  private void rewindCurrentNodeToTheBeginOfCurrentBucket(DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException {
    // The bucket slot is dereferenced to get the first node of its chain.
    myCurrentNode = driver.evaluate(getThreadId(), getFrameNumber(), "*(void **)" + myCurrentBucket).intValue();
  }

  @Override
  protected int doComputeChildrenCount(@NotNull DebuggerBackendDriver driver) throws ExecutionException, DBCannotCollectVariablesException {
    LLValue elementCount = findChildRecursively(myValue.getVar(), "_M_element_count", driver);
    // A missing element-count field gives 0 children; otherwise the long is narrowed to an int.
    if (elementCount == null) {
      return 0;
    }
    return (int)elementCount.intValue();
  }

  protected abstract boolean isCachingHashcodes() throws DBCannotEvaluateException;

  @Override
  protected OCValue nextChild(DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException, DBCannotCollectVariablesException {
    // All buckets are used up, so there are no more children.
    if (myCurrentBucketIndex == myBucketCount) {
      return null;
    }
    OCValue result = myValueReader.readValueFromMemory(driver, myCurrentNode);
    increment(driver);
    return result;
  }

  private void increment(DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException {
    myCurrentNode = nextNode(driver, myCurrentNode);
    skipEmptyBuckets(driver);
  }

  private void skipEmptyBuckets(DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException {
    // For example, with 3 buckets and slot 0 empty, the index becomes 1, the slot address moves by
    // one pointer width and the slot is read again. This repeats until a node is found or the
    // index reaches the bucket count.
    while (myCurrentNode == 0 && myCurrentBucketIndex < myBucketCount) {
      myCurrentBucketIndex++;
      myCurrentBucket += sizeof(driver, "void *", myValue.getFrame());
      rewindCurrentNodeToTheBeginOfCurrentBucket(driver);
    }
  }

  private long nextNode(DebuggerBackendDriver driver, long node) throws ExecutionException, DBCannotEvaluateException {
    // the next pointer follows the aligned value and, if cached, the hash code
    long sizeofPtr = sizeof(driver, "void *", myValue.getFrame());
    long hashcodeOffset = myCacheHashcodes ? sizeofPtr : 0;
    return driver.evaluate(getThreadId(), getFrameNumber(),
                    "*(void **)(" + (node + alignedOffset(driver, myValueReader.getValueSize(), sizeofPtr) + hashcodeOffset) + ")").intValue();
  }
}
