/*
 * Wraps one backend frame of one thread as a debugger stack frame. At construction it picks a
 * source-position frame: its own frame if that frame's file resolves in the local file system,
 * otherwise the next frame's position frame. Source position, frame number, equality, variable
 * listing and the evaluator all use that position frame. The list label uses the frame's own
 * function and line. Variables are fetched on the debug process's command queue, and each frame
 * object keeps its own cache of per-type facts keyed by type name.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.containers.HashMap;
import com.intellij.xdebugger.XNamedValue;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.impl.XSourcePositionImpl;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLFrame;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCValue;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCStackFrame extends XStackFrame {

  @NotNull
  private final OCDebugProcess myProcess;

  private final int myThreadId;
  @NotNull
  private final LLFrame myFrame;
  @NotNull
  private final LLFrame mySourcePositionFrame;

  @Nullable
  private final OCSuspensionCause mySuspensionCause;

  /**
   * nextFrame must already be built, because its chosen position frame is read here. The choice
   * therefore passes down a chain: if frames 1 and 0 have no source and frame 2 does, frame 1
   * takes frame 2, and frame 0 then takes frame 1's choice, which is also frame 2.
   */
  public OCStackFrame(@NotNull OCDebugProcess process, int threadId, @NotNull LLFrame frame, @Nullable OCStackFrame nextFrame, @Nullable OCSuspensionCause suspensionCause) {
    myProcess = process;
    myThreadId = threadId;
    myFrame = frame;
    mySuspensionCause = suspensionCause;
    LLFrame suspendFrame = myFrame;
    // If the next frame is null, or this frame has its own position, the frame keeps itself.
    if (getSourcePosition(suspendFrame) == null && nextFrame != null) {
      // no source for this frame: take the position frame of the next one
      suspendFrame = nextFrame.mySourcePositionFrame;
    }
    mySourcePositionFrame = suspendFrame;
  }

  public int getThreadId() {
    return myThreadId;
  }

  @NotNull
  public LLFrame getFrame() {
    return myFrame;
  }

  @NotNull
  public LLFrame getSourcePositionFrame() {
    return mySourcePositionFrame;
  }

  /**
   * This is the number of the position frame, which can differ from myFrame's own number when the
   * position was taken from a later frame.
   */
  public int getFrameNumber() {
    return mySourcePositionFrame.getNumber();
  }

  /**
   * The key is thread id plus 31 times the position frame's number. Thread 3 at frame 2 gives 3 +
   * 62 = 65, so two frames that share a position frame compare equal.
   */
  @Override
  public Object getEqualityObject() {
    return myThreadId + 31 * mySourcePositionFrame.getNumber();
  }

  @Override
  @Nullable
  public XSourcePosition getSourcePosition() {
    return getSourcePosition(mySourcePositionFrame);
  }

  /**
   * Returns null when the frame has no file or the path is not found in the local file system. The
   * line is passed through unchanged, so it is zero-based.
   */
  @Nullable
  private static XSourcePosition getSourcePosition(LLFrame frame) {
    String file = frame.getFile();
    if (file == null) return null;

    final VirtualFile vFile = LocalFileSystem.getInstance().findFileByPath(file);
    return vFile == null ? null : XSourcePositionImpl.create(vFile, frame.getLine());
  }

  @Nullable
  public PsiElement getContext() {
    // PSI must be read under a read action, so the context lookup runs inside one.
    return ApplicationManager.getApplication().runReadAction(new NullableComputable<PsiElement>() {
      public PsiElement compute() {
        return OCDebugProcess.getContextElement(getSourcePosition(), myProcess.getProject());
      }
    });
  }

  @Override
  public void customizePresentation(@NotNull SimpleColoredComponent component) {
    final XSourcePosition pos = getSourcePosition(myFrame);
    if (pos != null) {
      component.append(myFrame.getFunction(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
      component.append(" " + pos.getFile().getName() + ":" + (myFrame.getLine() + 1), SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES);
    } else {
      component.append(myFrame.getFunction(), SimpleTextAttributes.GRAY_ATTRIBUTES);
    }
  }

  @Override
  public void computeChildren(@NotNull final XCompositeNode node) {
    // The work runs later on the process's command queue, with the backend driver.
    myProcess.postCommand(new OCDebugProcess.DebuggerImplicitCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        // If the tree node was discarded before the command ran, nothing is fetched.
        if (node.isObsolete()) return;

        // The suspension cause, when there is one, is shown as a first child named by its type,
        // with its reason as the value text.
        if (mySuspensionCause != null) {
          XValueChildrenList list = new XValueChildrenList(1);
          list.add(mySuspensionCause.type, new XNamedValue(mySuspensionCause.type) {
            @Override
            public void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place) {
              node.setPresentation(mySuspensionCause.icon, null, mySuspensionCause.reason, false);
            }
          });
          // false marks this batch as not the last, so the node stays open for the variables added
          // below.
          node.addChildren(list, false);
        }

        // The variables are read for the position frame's number, not myFrame's number.
        List<LLValue> vars = driver.getVariables(myThreadId, mySourcePositionFrame.getNumber());
        OCValue.addAllTo(myProcess, driver, OCStackFrame.this.getSourcePosition(), OCStackFrame.this, vars, null, node);
      }
    });
  }

  @Override
  public XDebuggerEvaluator getEvaluator() {
    // A new evaluator is made on each call, bound to this thread and the position frame number.
    return new OCEvaluator(this, getThreadId(), getFrameNumber());
  }

  @Override
  public String toString() {
    return myFrame + " (" + mySourcePositionFrame.toString() + ")";
  }

  @NotNull
  public OCDebugProcess getProcess() {
    return myProcess;
  }

  /**
   * Holds facts about one type name. Each field is null until a setter sets it.
   */
  public static class CachedTypeInfo {
    @Nullable
    Long size;
    @Nullable
    String canonicalCppName;

    @Nullable
    public Long getSize() {
      return size;
    }

    public void setSize(@Nullable Long size) {
      this.size = size;
    }

    @Nullable
    public String getCanonicalCppName() {
      return canonicalCppName;
    }

    public void setCanonicalCppName(@Nullable String canonicalCppName) {
      this.canonicalCppName = canonicalCppName;
    }

    public void setStruct(Boolean struct) {
      myStruct = struct;
    }

    public Boolean isStruct() {
      return myStruct;
    }

    private Boolean myStruct;
    private Boolean myNSCollection;

    public Boolean isNSCollection() {
      return myNSCollection;
    }

    public void setNSCollection(Boolean NSCollection) {
      myNSCollection = NSCollection;
    }

    private Boolean myOCObject;

    public Boolean isOCObject() {
      return myOCObject;
    }

    public void setOCObject(Boolean OCObject) {
      myOCObject = OCObject;
    }
  }

  /**
   * Each frame object has its own cache, so nothing here carries over to other frames.
   */
  private final Map<String, CachedTypeInfo> myCachedTypeInfo = new HashMap<String, CachedTypeInfo>();

  /**
   * Calls lock on the map, so concurrent callers get the same instance for a type. type must not
   * be null, since type.equals would throw.
   */
  public CachedTypeInfo getTypeInfo(String type) {
    synchronized (myCachedTypeInfo) {
      // "id" always gets a fresh, uncached info
      if (type.equals("id")) {
        return new CachedTypeInfo();
      }
      CachedTypeInfo info = myCachedTypeInfo.get(type);
      if (info == null) {
        info = new CachedTypeInfo();
        myCachedTypeInfo.put(type, info);
      }
      return info;
    }
  }
}
