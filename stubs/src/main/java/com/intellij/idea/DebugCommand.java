// Part of the stand-in launcher: "debug PROGRAM" debugs an executable through the registered action
// OCDebugExecutable, "debug --project PROJECT CONFIGURATION" debugs a run configuration of the
// project with the Debug executor through the registered runner that takes it, "debug --attach PID" attaches to a running process through the registered
// action OCAttachToProcess (its process list answered with that process), as the user would in
// the IDE. Breakpoints given as --break FILE:LINE (FILE relative to a --project) are in the project before the session starts. At
// each stop it prints the frames with their files and lines, the variables of the top frame with
// their members or elements (as the registered value renderers show them), and what the --eval
// expressions evaluate to; a --watch VAR gets a watchpoint through the registered action
// OCAddWatchpoint on the variable, at the first stop where it is shown; --break-on-exceptions adds
// a breakpoint of the registered exception breakpoint type; a --copy-address VAR performs the
// registered action OCCopyAddress on the variable and prints what was copied. --console CMD is
// typed into the session's console at each stop and the debugger's answer printed; --console-complete
// TEXT prints what completion offers there for the text. It then goes on as --do
// says (next, step, finish, continue; continue once the list is done; a registered action, as
// OCEnableValueRenderers, is performed in the variables view first). An attached process is
// stopped once, printed and left running.
package com.intellij.idea;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.execution.console.LanguageConsoleViewImpl;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XDebuggerManagerListener;
import com.intellij.xdebugger.XNamedValue;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.evaluation.EvaluationMode;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.ImmediateFullValueEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XFullValueEvaluator;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import org.w3c.dom.Element;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;

public class DebugCommand {
  static final String USAGE = " | debug PROGRAM|--attach PID|--project PROJECT CONFIGURATION [--break FILE:LINE]... [--break-on-exceptions] [--watch VAR]... [--copy-address VAR]... [--eval EXPR]... [--console CMD]... [--console-complete TEXT]... [--do next|step|finish|continue|ACTION,...]";
  private static final int WAIT_SECONDS = 30;
  private static final int MAX_STOPS = 50;
  private static final String STOPPED = "stopped";
  private static final String PAUSED = "paused";
  private final PrintStream myOut;

  public DebugCommand(PrintStream out) {
    myOut = out;
  }

  static boolean accepts(String[] args) {
    return args.length >= 2 && args[0].equals("debug");
  }

  public void run(String[] args) throws Exception {
    List<String> breakpoints = new ArrayList<String>(), evaluations = new ArrayList<String>(), actions = new ArrayList<String>();
    List<String> consoleCommands = new ArrayList<String>(), completions = new ArrayList<String>();
    Set<String> watches = new LinkedHashSet<String>(), copies = new LinkedHashSet<String>();
    String program = null, pid = null, projectPath = null;
    boolean exceptions = false;
    for (int i = 1; i < args.length; i++) {
      String option = args[i];
      String value = i + 1 < args.length ? args[i + 1] : null;
      if (option.equals("--break") && value != null) breakpoints.add(args[++i]);
      else if (option.equals("--watch") && value != null) watches.add(args[++i]);
      else if (option.equals("--eval") && value != null) evaluations.add(args[++i]);
      else if (option.equals("--copy-address") && value != null) copies.add(args[++i]);
      else if (option.equals("--console") && value != null) consoleCommands.add(args[++i]);
      else if (option.equals("--console-complete") && value != null) completions.add(args[++i]);
      else if (option.equals("--do") && value != null) actions.addAll(Arrays.asList(args[++i].split(",")));
      else if (option.equals("--attach") && value != null) pid = args[++i];
      else if (option.equals("--project") && value != null) projectPath = args[++i];
      else if (option.equals("--break-on-exceptions")) exceptions = true;
      else if (program == null && !option.startsWith("--")) program = option;
      else {
        myOut.println("Unknown option " + option + "; usage: Main" + USAGE);
        return;
      }
    }
    // The program's folder is opened as a project, as the IDE debugs within one.
    File executable = program != null ? new File(program) : pid != null ? new File("/proc/" + pid + "/exe") : null;
    File folder = projectPath != null ? new File(projectPath) : executable == null || !executable.exists() ? new File(".") : executable.getAbsoluteFile().toPath().toRealPath().getParent().toFile();
    Project project = OpenProjectCommand.open(folder);
    XDebuggerManager manager = XDebuggerManager.getInstance(project);
    for (String each : breakpoints) addBreakpoint(manager, projectPath == null ? null : folder, each);
    if (exceptions) addExceptionBreakpoint(manager);

    final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    final StringBuffer answers = new StringBuffer();
    manager.addListener(new XDebuggerManagerListener() {
      public void processStarted(XDebugProcess process) {
        process.getProcessHandler().addProcessListener(RunCommands.consolePrinter(myOut));
        // The debugger's own output, which only its console shows.
        process.getProcessHandler().addProcessListener(new ProcessAdapter() {
          public void onTextAvailable(ProcessEvent event, Key outputType) {
            if (outputType != ProcessOutputTypes.STDOUT && outputType != ProcessOutputTypes.STDERR && outputType != ProcessOutputTypes.SYSTEM) answers.append(event.getText());
          }
        });
        process.getSession().addSessionListener(new XDebugSessionListener() {
          public void sessionStopped() {
            events.add(STOPPED);
          }

          public void sessionPaused() {
            events.add(PAUSED);
          }
        });
      }
    });

    DataContext context = null;
    String actionId = null;
    if (pid != null) {
      actionId = "OCAttachToProcess";
      JBPopupFactory.chooseWhenHeadless(commandOf(pid));
      context = dataContext(project, null, null);
    }
    else if (projectPath != null) {
      if (program == null || !new RunCommands(myOut).execute(DefaultDebugExecutor.EXECUTOR_ID, project, program)) return;
    }
    else {
      File file = program == null ? null : new File(program);
      VirtualFile virtualFile = file == null ? null : LocalFileSystem.getInstance().findFileByIoFile(file.getAbsoluteFile());
      if (virtualFile == null) {
        myOut.println("No such program: " + program);
        return;
      }
      actionId = "OCDebugExecutable";
      context = dataContext(project, virtualFile, null);
    }
    if (actionId != null && perform(actionId, context) == null) return;
    XDebugSession session = manager.getCurrentSession();
    if (session == null) {
      myOut.println("No debug session started");
      return;
    }

    Iterator<String> todo = actions.iterator();
    int stops = 0;
    if (pid != null) {
      // Attaching stops the process and lets it go on; it is stopped again to be shown.
      Thread.sleep(1000);
      session.pause();
    }
    while (true) {
      String event = next(events);
      if (event == null) {
        myOut.println("No stop within " + WAIT_SECONDS + " s: stopping");
        session.stop();
        break;
      }
      if (event == STOPPED) break;
      XSuspendContext suspendContext = session.getSuspendContext();
      if (suspendContext == null) continue;
      // Typed into the console as the stop shows; the debugger answers in turn, before the views' requests that follow.
      LanguageConsoleImpl console = consoleCommands.isEmpty() && completions.isEmpty() ? null : console(session);
      answers.setLength(0);
      for (String each : consoleCommands) type(console, each).execute();
      XStackFrame top = printStop(session, suspendContext);
      if (top == null) continue;
      List<XValue> variables = printVariables(top);
      for (String each : evaluations) printEvaluation(session, top, each);
      if (!consoleCommands.isEmpty()) {
        myOut.println("Console (" + console.getFile().getFileType().getName() + "): " + String.join("; ", consoleCommands) + "\n  " + answers.toString().trim().replace("\n", "\n  "));
      }
      for (String each : completions) printCompletion(type(console, each));
      performOnVariables(project, "OCAddWatchpoint", watches, variables);
      for (String each : performOnVariables(project, "OCCopyAddress", copies, variables)) {
        myOut.println("Copied " + each + ": " + CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor));
      }
      if (pid != null || ++stops >= MAX_STOPS) {
        session.stop();
        continue;
      }
      String action = todo.hasNext() ? todo.next().trim() : "continue";
      // A registered action (a toggle of the variables view) is performed at the stop, then the next item.
      while (PluginDescriptor.getInstance().getAction(action) != null) {
        DataContext view = dataContext(project, null, new XDebuggerTree());
        AnAction performed = perform(action, view);
        myOut.println("-> " + action + (performed instanceof ToggleAction ? ": " + (((ToggleAction)performed).isSelected(new AnActionEvent(view)) ? "on" : "off") : ""));
        action = todo.hasNext() ? todo.next().trim() : "continue";
      }
      myOut.println("-> " + action);
      if (action.equals("next")) session.stepOver(false);
      else if (action.equals("step")) session.stepInto();
      else if (action.equals("finish")) session.stepOut();
      else session.resume();
    }
    session.getDebugProcess().getProcessHandler().waitFor(10000);
  }

  private void addBreakpoint(XDebuggerManager manager, File base, String spec) {
    int colon = spec.lastIndexOf(':');
    XLineBreakpointType<?> type = null;
    for (Object each : XBreakpointType.EXTENSION_POINT_NAME.getExtensionList()) {
      if (each instanceof XLineBreakpointType) type = (XLineBreakpointType<?>)each;
    }
    if (colon < 0 || type == null) {
      myOut.println(type == null ? "No line breakpoint type registered" : "Not FILE:LINE: " + spec);
      return;
    }
    try {
      String path = new File(base, spec.substring(0, colon)).getAbsolutePath();
      manager.getBreakpointManager().addLineBreakpoint(type, path, Integer.parseInt(spec.substring(colon + 1)) - 1, null);
    }
    catch (NumberFormatException e) {
      myOut.println("Not FILE:LINE: " + spec);
    }
  }

  /**
   * A breakpoint of each registered type that is not a line's and needs no value: where exceptions
   * are thrown.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void addExceptionBreakpoint(XDebuggerManager manager) {
    for (XBreakpointType each : XBreakpointType.EXTENSION_POINT_NAME.getExtensionList()) {
      Object properties = each instanceof XLineBreakpointType ? null : each.createProperties();
      if (properties != null) manager.getBreakpointManager().addBreakpoint(each, (XBreakpointProperties)properties);
    }
  }

  /**
   * The command line ps shows for the process: what the process list names it by.
   */
  private static String commandOf(String pid) throws Exception {
    Process ps = new ProcessBuilder("ps", "-o", "args=", "-p", pid).start();
    String result = new String(ps.getInputStream().readAllBytes()).trim();
    ps.waitFor();
    return result;
  }

  private static DataContext dataContext(final Project project, final VirtualFile file, final XDebuggerTree tree) {
    return new DataContext() {
      public Object getData(String dataId) {
        if (PlatformDataKeys.PROJECT.is(dataId)) return project;
        if (PlatformDataKeys.VIRTUAL_FILE.is(dataId)) return file;
        if (XDebuggerTree.XDEBUGGER_TREE_KEY.is(dataId)) return tree;
        return null;
      }
    };
  }

  /** The action performed, or null when it is not registered or not available. */
  private AnAction perform(String actionId, DataContext context) {
    Element element = PluginDescriptor.getInstance().getAction(actionId);
    if (element == null) {
      myOut.println("No action registered as " + actionId);
      return null;
    }
    AnAction action = (AnAction)PluginDescriptor.instantiate(element.getAttribute("class"));
    AnActionEvent event = new AnActionEvent(context);
    action.update(event);
    if (!event.getPresentation().isEnabled() || !event.getPresentation().isVisible()) {
      myOut.println("Action " + actionId + " (" + element.getAttribute("text") + ") is not available here");
      return null;
    }
    action.actionPerformed(event);
    return action;
  }

  /** The session's console, as the debug process gave it. */
  private static LanguageConsoleImpl console(XDebugSession session) {
    Object view = session instanceof XDebugSessionImpl ? ((XDebugSessionImpl)session).getConsole() : null;
    return view instanceof LanguageConsoleViewImpl ? ((LanguageConsoleViewImpl)view).getConsole() : null;
  }

  /** The text typed into the console's input line. */
  private LanguageConsoleImpl type(LanguageConsoleImpl console, String text) {
    if (console == null) throw new IllegalStateException("The debug session has no language console");
    console.getEditorDocument().setText(text);
    PsiDocumentManager.getInstance(console.getProject()).commitDocument(console.getEditorDocument());
    return console;
  }

  private void printCompletion(LanguageConsoleImpl console) {
    String text = console.getEditorDocument().getText();
    myOut.println("Console (" + console.getFile().getFileType().getName() + ") completion of " + text + ":");
    for (LookupElement each : EditorCommands.complete(console.getFile(), text.length())) myOut.println("  " + each.getLookupString());
  }


  private XStackFrame printStop(XDebugSession session, XSuspendContext suspendContext) throws InterruptedException {
    XBreakpoint<?> breakpoint = session instanceof XDebugSessionImpl ? ((XDebugSessionImpl)session).getActiveBreakpoint() : null;
    myOut.println("Stopped" + (breakpoint instanceof XLineBreakpoint ? " at breakpoint " + breakpoint
                                                                      : breakpoint != null ? " at " + displayText(breakpoint) : ""));
    XExecutionStack stack = suspendContext.getActiveExecutionStack();
    if (stack == null) return null;
    final List<XStackFrame> frames = new ArrayList<XStackFrame>();
    final CountDownLatch done = new CountDownLatch(1);
    stack.computeStackFrames(0, new XExecutionStack.XStackFrameContainer() {
      public void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last) {
        frames.addAll(stackFrames);
        if (last) done.countDown();
      }

      public boolean isObsolete() {
        return false;
      }

      public void errorOccurred(String errorMessage) {
        myOut.println("  frames: " + errorMessage);
        done.countDown();
      }
    });
    done.await(WAIT_SECONDS, TimeUnit.SECONDS);
    myOut.println("Frames:");
    for (int i = 0; i < frames.size(); i++) {
      SimpleColoredComponent component = new SimpleColoredComponent();
      frames.get(i).customizePresentation(component);
      XSourcePosition position = frames.get(i).getSourcePosition();
      myOut.println("  #" + i + " " + component.getCharSequence(true) + (position == null ? "" : "  (" + position.getFile().getPath() + ":" + (position.getLine() + 1) + ")"));
    }
    return frames.isEmpty() ? null : frames.get(0);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static String displayText(XBreakpoint breakpoint) {
    return ((XBreakpointType)breakpoint.getType()).getDisplayText(breakpoint);
  }

  private List<XValue> printVariables(XStackFrame frame) throws InterruptedException {
    myOut.println("Variables:");
    ChildrenNode children = new ChildrenNode();
    frame.computeChildren(children);
    children.await();
    for (int i = 0; i < children.myValues.size(); i++) printValue("  ", children.myNames.get(i), children.myValues.get(i), 1);
    return children.myValues;
  }

  /**
   * The value as its renderer presents it, then its children (members, elements) to the depth.
   */
  private void printValue(String indent, String name, XValue value, int depth) throws InterruptedException {
    ValueNode node = new ValueNode();
    value.computePresentation(node, XValuePlace.TREE);
    if (!node.myDone.await(WAIT_SECONDS, TimeUnit.SECONDS)) {
      myOut.println(indent + name + " = (no answer)");
      return;
    }
    myOut.println(indent + name + (node.myType == null ? "" : " (" + node.myType + ")") + " = " + node.myValue);
    if (!node.myHasChildren || depth == 0) return;
    ChildrenNode children = new ChildrenNode();
    value.computeChildren(children);
    children.await();
    for (int i = 0; i < children.myValues.size(); i++) printValue(indent + "  ", children.myNames.get(i), children.myValues.get(i), depth - 1);
    if (children.myMore != 0) myOut.println(indent + "  ..." + (children.myMore > 0 ? " " + children.myMore + " more" : ""));
    if (children.myError != null) myOut.println(indent + "  " + children.myError);
  }

  private void printEvaluation(XDebugSession session, XStackFrame frame, String expression) throws InterruptedException {
    XDebuggerEvaluator evaluator = frame.getEvaluator();
    if (evaluator == null) return;
    myOut.println("Evaluate:");
    // Typed into the editor the debug process provides, as in the Evaluate dialog, which marks
    // what does not read as an expression there.
    XDebuggerEditorsProvider editors = session.getDebugProcess().getEditorsProvider();
    if (editors != null) {
      Document document = editors.createDocument(session.getProject(), expression, frame.getSourcePosition(), EvaluationMode.EXPRESSION);
      PsiFile fragment = PsiDocumentManager.getInstance(session.getProject()).getPsiFile(document);
      PsiErrorElement error = fragment == null ? null : PsiTreeUtil.findChildOfType(fragment, PsiErrorElement.class);
      if (error != null) myOut.println("  " + expression + ": marked " + error.getErrorDescription());
      expression = document.getText();
    }
    final XValue[] result = new XValue[1];
    final String[] error = new String[1];
    final CountDownLatch done = new CountDownLatch(1);
    evaluator.evaluate(expression, new XDebuggerEvaluator.XEvaluationCallback() {
      public void evaluated(XValue value) {
        result[0] = value;
        done.countDown();
      }

      public void errorOccurred(String errorMessage) {
        error[0] = errorMessage;
        done.countDown();
      }
    }, null);
    done.await(WAIT_SECONDS, TimeUnit.SECONDS);
    if (result[0] != null) printValue("  ", expression, result[0], 1);
    else myOut.println("  " + expression + ": " + error[0]);
  }

  /** Performs the registered action on the node of each named variable shown, once it is available there; the names done. */
  private List<String> performOnVariables(Project project, String actionId, Set<String> names, List<XValue> variables) {
    List<String> done = new ArrayList<String>();
    for (Iterator<String> it = names.iterator(); it.hasNext(); ) {
      String name = it.next();
      for (XValue each : variables) {
        if (!(each instanceof XNamedValue) || !((XNamedValue)each).getName().equals(name)) continue;
        XDebuggerTree tree = new XDebuggerTree();
        tree.setSelectedNode(new XValueNodeImpl(tree, each));
        if (perform(actionId, dataContext(project, null, tree)) != null) {
          it.remove();
          done.add(name);
        }
        break;
      }
    }
    return done;
  }

  private class ValueNode implements XValueNode {
    private final CountDownLatch myDone = new CountDownLatch(1);
    private volatile String myType;
    private volatile String myValue;
    private volatile boolean myHasChildren;

    public void setPresentation(Icon icon, String type, String value, boolean hasChildren) {
      myType = type;
      if (myValue == null) myValue = value;
      myHasChildren = hasChildren;
      myDone.countDown();
    }

    public void setFullValueEvaluator(XFullValueEvaluator fullValueEvaluator) {
      // An immediate full value replaces the shown text here, and the null check in
      // setPresentation keeps it whichever of the two calls comes first. The IDE's tree node
      // instead keeps the short text and offers the full value behind a link.
      if (fullValueEvaluator instanceof ImmediateFullValueEvaluator) myValue = ((ImmediateFullValueEvaluator)fullValueEvaluator).getFullValue();
    }

    /**
     * Never obsolete, unlike the IDE's tree nodes, which turn obsolete once their tree drops them.
     * The debug process therefore never skips computing a presentation for this node, even after
     * the wait here has given up.
     */
    public boolean isObsolete() {
      return false;
    }
  }

  private class ChildrenNode implements XCompositeNode {
    private final CountDownLatch myDone = new CountDownLatch(1);
    private final List<String> myNames = new ArrayList<String>();
    private final List<XValue> myValues = new ArrayList<XValue>();
    private volatile int myMore;
    private volatile String myError;

    public synchronized void addChildren(XValueChildrenList children, boolean last) {
      for (int i = 0; i < children.size(); i++) {
        myNames.add(children.getName(i));
        myValues.add(children.getValue(i));
      }
      if (last) myDone.countDown();
    }

    public void tooManyChildren(int remaining) {
      myMore = remaining;
      myDone.countDown();
    }

    public void setErrorMessage(String errorMessage) {
      myError = errorMessage;
      myDone.countDown();
    }

    /**
     * Always false, as for ValueNode: children keep being added after await has timed out, whereas
     * the IDE's node stops taking them once its tree drops it.
     */
    public boolean isObsolete() {
      return false;
    }

    void await() throws InterruptedException {
      if (!myDone.await(WAIT_SECONDS, TimeUnit.SECONDS)) myError = "(no answer)";
    }
  }

  /**
   * The next event of the session within the wait, or null; on the event thread the events queued meanwhile (as a
   * device's install the debug process starts there) run.
   */
  private static String next(final BlockingQueue<String> events) throws InterruptedException {
    if (!EventQueue.isDispatchThread()) return events.poll(WAIT_SECONDS, TimeUnit.SECONDS);
    final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    final String[] result = new String[1];
    Thread waiter = new Thread(() -> {
      try {
        result[0] = events.poll(WAIT_SECONDS, TimeUnit.SECONDS);
      }
      catch (InterruptedException ignored) {
      }
      loop.exit();
    });
    waiter.start();
    loop.enter();
    waiter.join();
    return result[0];
  }
}
