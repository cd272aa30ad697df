/*
 * Represents one debugger variable that is bound to a debug process, an optional source position
 * and a stack frame. Its presentation is worked out later, on the process's command queue: the
 * subclass fills a PresentationData through the backend driver, and text longer than 100
 * characters is cut short, with the full text still available on request. Navigation asks the
 * subclass to refine the stored position. The static addAllTo helpers wrap backend values as
 * locals or as members of a parent, then add them in order as children of a tree node.
 */
package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.execution.ExecutionException;
import com.intellij.util.SmartList;
import com.intellij.xdebugger.XNamedValue;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.ImmediateFullValueEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XNavigatable;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.jetbrains.cidr.execution.debugger.OCDebugProcess;
import com.jetbrains.cidr.execution.debugger.OCStackFrame;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;

import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCValue extends XNamedValue {
  @NotNull
  protected final OCDebugProcess myProcess;
  @Nullable
  protected final XSourcePosition myPosition;

  /**
   * Supplies the thread id and frame number that these accessors pass on to callers evaluating in
   * this frame.
   */
  @NotNull
  private OCStackFrame myFrame;

  public OCValue(@NotNull OCDebugProcess process,
                 @Nullable XSourcePosition position,
                 @NotNull String name,
                 @NotNull OCStackFrame frame) {
    super(name);
    myProcess = process;
    myPosition = position;
    myFrame = frame;
  }

  @NotNull
  public OCStackFrame getFrame() {
    return myFrame;
  }

  @Nullable
  public XSourcePosition getSourcePosition() {
    return myPosition;
  }

  public int getThreadId() {
    return myFrame.getThreadId();
  }

  public int getFrameNumber() {
    return myFrame.getFrameNumber();
  }

  /**
   * The debugger re-evaluates this value by its bare name; a subclass whose name alone does not
   * address it in the frame has to override this.
   */
  @Override
  @NotNull
  public String getEvaluationExpression() {
    return getName();
  }

  @NotNull
  public OCDebugProcess getProcess() {
    return myProcess;
  }

  @Override
  public void computeSourcePosition(@NotNull XNavigatable navigatable) {
    XSourcePosition sourcePosition = getSourcePosition();
    // A null stored position is passed through as null without calling the subclass; otherwise the
    // subclass may map it to a different position or to null.
    navigatable.setSourcePosition(sourcePosition == null ? null : doComputePosition(sourcePosition));
  }

  @Nullable
  protected abstract XSourcePosition doComputePosition(@NotNull XSourcePosition position);

  @Override
  public void computePresentation(@NotNull final XValueNode node, @NotNull XValuePlace place) {
    // Backend access happens only inside the posted command, because the driver is supplied only
    // there and not on the caller's thread.
    myProcess.postCommand(new OCDebugProcess.DebuggerImplicitCommand() {
      @Override
      public void run(@NotNull final DebuggerBackendDriver driver) throws ExecutionException {
        // The node may have been discarded by the time the queued command runs; returning early
        // avoids computing and setting a presentation nobody will see.
        if (node.isObsolete()) {
          return;
        }
        PresentationData data = doComputePresentation(driver);
        String value = data.value;
        // For example, a 250-character value shows its first 100 characters, and the evaluator
        // keeps all 250 for the full-value view.
        if (value.length() > 100) {
          value = value.substring(0, 100);
          node.setFullValueEvaluator(new ImmediateFullValueEvaluator(data.value));
        }
        node.setPresentation(data.icon, data.type, value, data.hasChildren);
      }
    });
  }

  @NotNull
  protected abstract PresentationData doComputePresentation(@NotNull DebuggerBackendDriver driver) throws ExecutionException;

  /**
   * With no parent, each backend value becomes a local; with a parent, each becomes a member of
   * that parent. The obsolete check runs first so no wrappers are built for a dead node.
   */
  public static void addAllTo(@NotNull OCDebugProcess process, @NotNull DebuggerBackendDriver driver,
                              @Nullable XSourcePosition position, @NotNull OCStackFrame frame,
                              @NotNull Collection<LLValue> vars, @Nullable OCPhysicalValue parent,
                              @NotNull XCompositeNode toNode) throws ExecutionException {
    if (toNode.isObsolete()) {
      return;
    }

    final List<OCValue> list = new SmartList<OCValue>();
    for (LLValue each : vars) {
      list.add(parent == null ? new OCLocalValue(process, driver, position, frame, each) :
               new OCMemberValue(process, driver, position, frame, each, parent));
    }

    addAllTo(list, toNode);
  }

  public static void addAllTo(@NotNull Collection<OCValue> values, @NotNull XCompositeNode toNode) {
    if (toNode.isObsolete()) {
      return;
    }

    // An empty input reuses the shared EMPTY list instead of allocating; otherwise the list is
    // presized to the input size.
    final XValueChildrenList list = values.isEmpty() ? XValueChildrenList.EMPTY : new XValueChildrenList(values.size());
    for (OCValue value : values) {
      list.add(value.getName(), value);
    }
    // Passing true marks this as the last batch, so the node expects no further children from this
    // call.
    toNode.addChildren(list, true);
  }

  /**
   * Carries what a subclass computed: value holds the untruncated text and is never null, while
   * icon and type may be null.
   */
  protected static class PresentationData {
    @Nullable
    final Icon icon;
    @Nullable
    final String type;
    @NotNull
    final String value;
    final boolean hasChildren;

    public PresentationData(@Nullable Icon icon, @Nullable String type, @NotNull String value, boolean hasChildren) {
      this.icon = icon;
      this.type = type;
      this.value = value;
      this.hasChildren = hasChildren;
    }
  }
}
