/*
 * Turns the output of an Xcode build process into progress text and categorized messages in a
 * message view. Stdout is buffered into whole lines and fed to a current phase object. Each line
 * is first tested against the ordered PHASES prefix table, and a match replaces the phase.
 * Otherwise the phase reads indented header lines for a file name, then parses the remaining lines
 * as errors, warnings and notes, some tied to a path, line and column. Stderr is not split into
 * lines; each non-empty chunk becomes one message unless it is a failure summary.
 */
package com.jetbrains.cidr.execution.build;

import com.intellij.execution.configurations.CommandLineTokenizer;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.pom.Navigatable;
import com.intellij.util.Function;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSetting;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeBuildListener extends ProcessAdapter {
    /**
     * Ordered prefix table checked by Phase.process on every stdout line; the first entry whose
     * prefix starts the line wins, so a longer prefix must come before a shorter one it begins
     * with. Class entries build that phase class, and text entries build a plain DefaultPhase
     * titled with the text. A number in a text entry gives the header token index of the file
     * name, where -1 means "everything after the first space" and no number means index 2.
     */
    private static final List<Descriptor> PHASES = Arrays.asList(
            // main actions
            new Descriptor("=== BUILD", BuildTargetPhase.class),
            new Descriptor("Check dependencies", CheckDependenciesPhase.class),

            // compile
            new Descriptor("Preprocess", ProcessInfoPlistFilePhase.class),
            new Descriptor("ProcessInfoPlistFile", ProcessInfoPlistFilePhase.class),
            new Descriptor("ProcessPCH", ProcessPCHPhase.class),
            new Descriptor("Lex", -1, OCBundle.message("build.phase.lex")),

            new Descriptor("CompileC", CompilePhase.class),
            new Descriptor("Ld", LinkPhase.class),
            new Descriptor("Libtool", 1, OCBundle.message("build.phase.libtool")),
            new Descriptor("GenerateDSYMFile", OCBundle.message("build.phase.generateDebugSymbols")),

            // copy
            new Descriptor("PBXCp", OCBundle.message("build.phase.copyPBX")),
            new Descriptor("CopyPlistFile", OCBundle.message("build.phase.copyPlistFile")),
            new Descriptor("CopyTiffFile", OCBundle.message("build.phase.copyTiffFile")),
            new Descriptor("CopyPNGFile", OCBundle.message("build.phase.copyPNGFile")),
            new Descriptor("CpHeader", 1, OCBundle.message("build.phase.copyHeader")),
            new Descriptor("CpResource", OCBundle.message("build.phase.copyResource")),
            new Descriptor("CopyStringsFile", OCBundle.message("build.phase.copyStringsFile")),

            // compile data
            new Descriptor("CompileStoryboard", OCBundle.message("build.phase.compileStoryboards")),
            new Descriptor("DataModelCompile", OCBundle.message("build.phase.compileDataModels")),
            new Descriptor("DataModelVersionCompile", OCBundle.message("build.phase.compileDataModels")),
            new Descriptor("CompileXIB", CompileXIBPhase.class),
            new Descriptor("StripNIB", 1, OCBundle.message("build.phase.stripNIB")),

            new Descriptor("PhaseScriptExecution", 2, OCBundle.message("build.phase.executeScript")),
            new Descriptor("CreateUniversalBinary", OCBundle.message("build.phase.createUniversalBinary")),

            // post build special phases
            new Descriptor("ProcessProductPackaging", OCBundle.message("build.phase.processProductPackaging")),
            new Descriptor("CodeSign", OCBundle.message("build.phase.signing")),
            new Descriptor("SymLink", OCBundle.message("build.phase.createSymLinks")),
            new Descriptor("Touch", 1, OCBundle.message("build.phase.touch")),
            new Descriptor("** BUILD SUCCEEDED **", NullPhase.class),

            // clean
            new Descriptor("=== CLEAN", CleanTargetPhase.class),
            new Descriptor("Clean.", OCBundle.message("build.phase.clean")),
            new Descriptor("** CLEAN SUCCEEDED **", NullPhase.class)
    );

    /**
     * Queried for the build architectures, for settings when the multi-architecture hint is
     * clicked, and for the SDK name in target headers.
     */
    private final BuildConfiguration myBuildConfiguration;
    /**
     * Architectures built, used both for the multi-architecture warning and for the list of ids in
     * each target header message.
     */
    private final List<ArchitectureValue> myArchitectures;
    private final MessageViewAdapter myMessageView;
    private final ProgressIndicator myIndicator;
    /**
     * Holds stdout text that has arrived but not yet reached a newline, so a line split across two
     * events is still parsed as one line.
     */
    private final StringBuilder myBuilder = new StringBuilder();
    /**
     * Current state of the line parser; it is created lazily as a NullPhase and replaced whenever
     * a line matches a PHASES prefix.
     */
    private Phase myPhase;

    public XcodeBuildListener(@NotNull Project project, @NotNull BuildConfiguration buildConfiguration,
                              @NotNull MessageViewAdapter messageView, @NotNull ProgressIndicator indicator) {
        myBuildConfiguration = buildConfiguration;
        myArchitectures = myBuildConfiguration.getRealBuildArchitecturesForXcodeBuild().stream().map(each -> new ArchitectureValue(each.getId())).collect(java.util.stream.Collectors.toList());

        myMessageView = messageView;
        myIndicator = indicator;

        // With more than one architecture, a category 6 hint is posted whose navigation writes
        // ONLY_ACTIVE_ARCH=YES into the build configuration and confirms it with a balloon in the
        // Messages tool window.
        if (myArchitectures.size() > 1) {
            final String settingChange = "ONLY_ACTIVE_ARCH=YES";
            addMessage(6, null,
                    OCBundle.message("build.building.multipleArchsWarning", myArchitectures.size(), settingChange),
                    new Navigatable() {
                        public void navigate(boolean requestFocus) {
                            // The build setting is changed inside a write action.
                            new WriteAction() {
                                protected void run(Result result) throws Throwable {
                                    BuildSetting arch = myBuildConfiguration.getBuildSetting("ONLY_ACTIVE_ARCH");
                                    arch.setUnresolvedString("YES");
                                    myBuildConfiguration.setBuildSetting(arch);
                                    ToolWindowManager.getInstance(project)
                                            .notifyByBalloon(ToolWindowId.MESSAGES_WINDOW, MessageType.INFO,
                                                    settingChange + " set", null, null);
                                }
                            }.execute();
                        }

                        public boolean canNavigate() {
                            // Always navigable, so the message stays clickable and the setting can
                            // be applied from it.
                            return true;
                        }

                        public boolean canNavigateToSource() {
                            return true;
                        }
                    });
        }
    }

    public void onTextAvailable(ProcessEvent event, Key outputType) {
        // System lines about the process itself are ignored; only stdout and stderr reach the
        // parser.
        if (outputType == ProcessOutputTypes.SYSTEM) return;
        processOutput(event.getText(), outputType == ProcessOutputTypes.STDERR);
    }

    /**
     * Stderr is not buffered by line: each chunk is trimmed and reported whole as category 4, the
     * same category as "error:" lines. Stdout goes through the line buffer and the phase state
     * machine.
     */
    public void processOutput(@NotNull String text, boolean isErrorOutput) {
        if (isErrorOutput) {
            // Strip whitespace, but only from ends
            text = text.trim();
            if (text.length() == 0) return;
            // The pattern must match the whole trimmed chunk, so "(3 failures)" is dropped but
            // text that merely contains it is kept.
            if (text.equals("** BUILD FAILED **") || BUILD_FAILURES_PATTER.matcher(text).matches()) {
                // build failure summary lines are skipped
                return;
            }
            addMessage(4, text);
        } else {
            processStdOutput(text);
        }
    }

    private static final Pattern BUILD_FAILURES_PATTER = Pattern.compile("\\(\\d+ failure(?:s?)\\)");

    /**
     * Example: with a buffer holding "abc\nde", the first pass finds the newline at 3 and
     * processes "abc". The second pass starts at 4, finds no newline and deletes the first 4
     * characters, leaving "de" for the next chunk. Lines never include the "\n".
     */
    private void processStdOutput(String text) {
        if (myPhase == null) myPhase = new NullPhase();

        myBuilder.append(text);
        for (int nextEOL = -1; ;) {
            int lastEOL = nextEOL + 1;
            nextEOL = myBuilder.indexOf("\n", lastEOL);
            if (nextEOL == -1) {
                myBuilder.delete(0, lastEOL);
                break;
            }
            // Each line may return a new phase, which then receives the following lines.
            myPhase = myPhase.process(myBuilder.substring(lastEOL, nextEOL));
        }
    }

    /**
     * A successful build reports the final text as category 3, and a failed one as category 4.
     */
    public void finished(boolean successfullBuild, String message) {
        addMessage(successfullBuild ? 3 : 4, message);
    }

    /**
     * Reports a message with no location, using path null and line and column -1.
     */
    protected void addMessage(int category, final String message) {
        addMessage(category, message, null, -1, -1);
    }

    protected void addMessage(int category, @NotNull final String message,
                              @Nullable String path, int line, int column) {
        addMessage(category, message, null, path, line, column);
    }

    protected void addMessage(int category, @NotNull final String message,
                              @Nullable String pathGroup, @Nullable String path, int line, int column) {
        // Every message is trimmed before it reaches the view; the group argument lets several
        // messages be shown under one heading.
        myMessageView.addMessage(category, message.trim(), path, line, column, pathGroup);
    }

    protected void addMessage(int category, @Nullable String group, @NotNull String message,
                              @NotNull Navigatable navigatable) {
        myMessageView.addMessage(category, group, message.trim(), navigatable);
    }

    // internal logic

    private abstract class Phase {
        /**
         * Index of the command-line token that holds the phase's file name, or -1 to take the text
         * after the first space.
         */
        private final int myFileNameParameterPosition;
        /**
         * Becomes true at the first empty or non-indented line after the header and is never
         * reset, so later indented lines go to processOutput.
         */
        private boolean isHeaderPassed = false;
        @Nullable
        protected String myFileName = null;

        protected Phase(String title) {
            this(title, 2);
        }

        /**
         * Creating a phase immediately shows its title in the progress indicator and clears the
         * second line, which setFileName fills once the header is read.
         */
        protected Phase(String title, int fileNameParameterPosition) {
            myFileNameParameterPosition = fileNameParameterPosition;
            myIndicator.setText(title);
            myIndicator.setText2("");
            setFileName(null);
        }

        public Phase process(String line) {
            for (Descriptor each : PHASES) {
                // The prefix test runs before the header check, so a line such as "CompileC ..."
                // always starts a new phase, even in the middle of another phase's output.
                if (line.startsWith(each.getPrefix())) {
                    Phase newPhase = each.create(XcodeBuildListener.this);
                    // The line that chose the phase is the new phase's first header line.
                    newPhase.processHeader(line);
                    return newPhase;
                }
            }

            if (StringUtil.isEmptyOrSpaces(line) || !StringUtil.startsWithWhitespace(line)) {
                // an empty or non-indented line ends the header
                isHeaderPassed = true;
            }

            if (isHeaderPassed) {
                processOutput(line);
            } else {
                // Indented lines before the header ends reach processHeader, which ignores them
                // because it only reads non-indented lines.
                processHeader(line);
            }

            return this;
        }

        /**
         * Only a non-indented header line sets the file name. Example: "CompileC a.o b.m normal"
         * tokenized with position 2 gives "b.m". With position -1, "Lex foo.l" gives "foo.l". If
         * there are too few tokens or no space, the file name becomes null.
         */
        protected void processHeader(String line) {
            if (!StringUtil.startsWithWhitespace(line)) {
                String fileName = null;
                if (myFileNameParameterPosition != -1) {
                    int i = 0;
                    searchLoop:
                    {
                        // CommandLineTokenizer respects quoting, so a quoted path with spaces
                        // counts as one token.
                        for (String each : StringUtil.tokenize(new CommandLineTokenizer(line))) {
                            if (i++ == myFileNameParameterPosition) {
                                fileName = each;
                                break searchLoop;
                            }
                        }
                    }
                } else {
                    int space = line.indexOf(" ");
                    if (space != -1) {
                        fileName = line.substring(space).trim();
                    }
                }
                setFileName(fileName);
            }
        }

        protected abstract void processOutput(String line);

        protected void setFileName(String file) {
            myFileName = file;
            // The file name is mirrored in the progress indicator's second line, with an empty
            // string for null.
            myIndicator.setText2(file == null ? "" : file);
        }
    }

    /**
     * Discards all header and output lines. Used before the first recognized prefix, after the
     * build or clean success banner, and when a phase class cannot be instantiated.
     */
    private class NullPhase extends Phase {
        public NullPhase() {
            super("");
        }

        protected void processHeader(String line) {
        }

        protected void processOutput(String line) {
        }
    }

    // build target and clean target

    private static final Pattern BUILD_TARGET_PATTERN = Pattern
            .compile("=== (?:BUILD|CLEAN) .*?TARGET (.+?) OF PROJECT (.+?) WITH CONFIGURATION (.+?) ===");

    /**
     * Handles "=== BUILD" and "=== CLEAN" banner lines, turning them into one summary message per
     * target and ignoring the lines that follow.
     */
    private abstract class BaseBuildTargetPhase extends Phase {
        private final String myActionTitle;

        public BaseBuildTargetPhase(String actionTitle) {
            super(OCBundle.message("build.starting"));

            myActionTitle = actionTitle;
        }

        protected void processHeader(String line) {
            // Example: "=== BUILD TARGET App OF PROJECT Proj WITH CONFIGURATION Debug ===" gives
            // target "App", project "Proj" and configuration "Debug". A banner that does not match
            // falls back to tokenizing it for a file name and posts no message.
            Matcher m = BUILD_TARGET_PATTERN.matcher(line);
            if (!m.matches()) {
                super.processHeader(line);
                return;
            }

            String targetName = m.group(1);
            String projectName = m.group(2);
            String configName = m.group(3);
            // Architecture ids are joined with single spaces for the message text; their count is
            // passed separately.
            String archsString = StringUtil.join(myArchitectures, new Function<ArchitectureValue, String>() {
                public String fun(ArchitectureValue appleArchitecture) {
                    return appleArchitecture.getId();
                }
            }, " ");
            addMessage(3, OCBundle.message("build.phase.build", myActionTitle, targetName,
                    projectName, configName, myArchitectures.size(), archsString,
                    myBuildConfiguration.getSdk().getDisplayName()));
        }

        /**
         * Lines after a target banner are ignored.
         */
        protected void processOutput(String line) {
        }
    }

    /**
     * Labels its summary message with the build action title.
     */
    private class BuildTargetPhase extends BaseBuildTargetPhase {
        public BuildTargetPhase() {
            super(OCBundle.message("build.phase.build.build"));
        }
    }

    /**
     * Labels its summary message with the clean action title.
     */
    private class CleanTargetPhase extends BaseBuildTargetPhase {
        public CleanTargetPhase() {
            super(OCBundle.message("build.phase.build.clean"));
        }
    }

    // base default phase

    private static final Pattern BASIC_MESSAGE = Pattern.compile("^(\\S.*?):(?:(?: line )?(\\d+):)?(?:(\\d+):)? (.*)$");
    private static final Pattern ERROR_PATTERN = Pattern.compile("\\berror\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern WARNING_PATTERN = Pattern.compile("\\bwarning\\b", Pattern.CASE_INSENSITIVE);

    /**
     * General message parser for phase output. Lines that look like "path:line:col: text" are
     * reported with their location, and a leading error:, fatal error:, warning: or note: sets the
     * category. Other lines are classified by whether they contain the word error or warning. A
     * subclass can swap the pattern through getPattern and adjust reporting through doAddMessage.
     */
    private abstract class DefaultPhase extends Phase {
        private static final String ERROR_PREFIX = "error:";
        private static final String FATAL_ERROR_PREFIX = "fatal error:";
        private static final String WARN_PREFIX = "warning:";
        private static final String NOTE_PREFIX = "note:";

        /**
         * When false, lines whose category cannot be found from a prefix or from an error or
         * warning word are dropped instead of being reported as category 3.
         */
        private boolean myUnknownMessageTypesEnabled = true;

        private DefaultPhase(String title) {
            super(title);
        }

        private DefaultPhase(String title, int position) {
            super(title, position);
        }

        public void disableUnknownMessageTypes() {
            myUnknownMessageTypesEnabled = false;
        }

        protected void processOutput(String line) {
            if (StringUtil.isEmptyOrSpaces(line)) return;

            Matcher m = getPattern().matcher(line);
            // Lines that don't fit the location pattern are classified only by searching for error
            // or warning words.
            if (!m.matches()) {
                processBasicMessage(line, myUnknownMessageTypesEnabled);
                return;
            }

            // The whole line is checked for a type prefix first. Without this check, "error: x"
            // would match the pattern with "error" as its path and " x" as its text, and would be
            // reported against a file named "error".
            Pair<String, java.lang.Integer> messageAndCategory = processMessage(line);
            if (messageAndCategory != null) {
                doAddMessage(messageAndCategory.second, messageAndCategory.first, null, -1, -1);
                return;
            }

            MessageInfo info = getInfo(m);
            String path = info.path;
            String lineString = info.lineString;
            String columnString = info.columnString;
            String message = info.message;

            int lineNum = -1;
            int columnNum = -1;
            try {
                if (lineString != null) {
                    // Tool output counts lines and columns from 1, and the view expects them from
                    // 0, so "12" becomes 11. Missing parts stay at -1.
                    lineNum = Integer.parseInt(lineString) - 1;
                }
                if (columnString != null) {
                    columnNum = Integer.parseInt(columnString) - 1;
                }
            } catch (NumberFormatException e) {
                // An unparseable number is only logged; the message is still reported using
                // whatever values were parsed before the failure.
                OCLog.LOG.warn("cannot parse line or column number: " + line, e);
            }

            int category = -1;

            messageAndCategory = processMessage(message);
            if (messageAndCategory != null) {
                message = messageAndCategory.first;
                category = messageAndCategory.second;
            }

            // Phases with unknown types disabled report only lines whose message starts with a
            // known type prefix.
            if (!myUnknownMessageTypesEnabled && category == -1) return;

            // A "name: text" line with no type prefix and no line number is not treated as a
            // location, so it goes back to the word-based classification.
            if (category == -1 && lineString == null) {
                processBasicMessage(line, myUnknownMessageTypesEnabled);
                return;
            }

            // A located message with no type prefix gets category 3.
            if (category == -1) category = 3;

            doAddMessage(category, message.trim(), path, lineNum, columnNum);
        }

        @Nullable
        private Pair<String, Integer> processMessage(@NotNull String message) {
            int category = -1;
            if (message.startsWith(FATAL_ERROR_PREFIX)) {
                message = message.substring(FATAL_ERROR_PREFIX.length());
                category = 4;
            } else if (message.startsWith(ERROR_PREFIX)) {
                message = message.substring(ERROR_PREFIX.length());
                category = 4;
            } else if (message.startsWith(WARN_PREFIX)) {
                message = message.substring(WARN_PREFIX.length());
                category = 5;
            } else if (message.startsWith(NOTE_PREFIX)) {
                message = message.substring(NOTE_PREFIX.length());
                category = 6;
            } else {
                return null;
            }

            return Pair.create(message.trim(), category);
        }

        protected Pattern getPattern() {
            return BASIC_MESSAGE;
        }

        /**
         * Reads groups 1–4 in order: path, line, column and text. Example: "main.m:12:5: error: x"
         * gives "main.m", "12", "5" and "error: x". Groups that did not match are null. Subclass
         * patterns must keep this group order.
         */
        protected MessageInfo getInfo(Matcher m) {
            int i = 1;
            MessageInfo result = new MessageInfo();
            result.path = m.group(i++);
            result.lineString = m.group(i++);
            result.columnString = m.group(i++);
            result.message = m.group(i);
            return result;
        }

        /**
         * Word matching is case-insensitive and needs word boundaries, so "Errors" does not count
         * but "ERROR" does. The error test runs first, so a line with both words gets category 4.
         * The phase's header file name is used as the path.
         */
        private void processBasicMessage(String line, boolean addIfUnknown) {
            int category = 3;
            if (ERROR_PATTERN.matcher(line).find()) category = 4; else if (WARNING_PATTERN.matcher(line).find()) category = 5; else if (!addIfUnknown) return;

            doAddMessage(category, line, myFileName, -1, -1);
        }

        /**
         * Single route by which parsed messages are posted, overridden by the compile and XIB
         * phases to add or track state around each message.
         */
        protected void doAddMessage(int category, @NotNull String message,
                                    @Nullable String path, int line, int column) {
            addMessage(category, message, path, line, column);
        }

        private class MessageInfo {
            String path;
            String lineString;
            String columnString;
            String message;
        }
    }

    // check dependencies

    private class CheckDependenciesPhase extends DefaultPhase {
        /**
         * Lines starting with this prefix are reported as category 4 with the prefix removed and
         * no location; all other lines use the default parsing.
         */
        private static final String errorPrefix = "[BEROR]";

        public CheckDependenciesPhase() {
            super(OCBundle.message("build.phase.checkDependencies"));
        }

        protected void processOutput(String line) {
            if (line.startsWith(errorPrefix)) {
                addMessage(4, line.substring(errorPrefix.length()));
            } else {
                super.processOutput(line);
            }
        }
    }

    // process info.plist file

    private class ProcessInfoPlistFilePhase extends DefaultPhase {
        /**
         * Lines that begin with these prefixes are tied to the file named in the phase header,
         * since they carry no location of their own.
         */
        private static final String ERROR_PREFIX = "error:";
        private static final String WARN_PREFIX = "warning:";

        public ProcessInfoPlistFilePhase() {
            super(OCBundle.message("build.phase.processInfoPlistFiles"));
        }

        protected void processOutput(String line) {
            if (line.startsWith(ERROR_PREFIX)) {
                addMessage(4, line.substring(ERROR_PREFIX.length()), myFileName, -1, -1);
            } else if (line.startsWith(WARN_PREFIX)) {
                addMessage(5, line.substring(WARN_PREFIX.length()), myFileName, -1, -1);
            } else {
                super.processOutput(line);
            }
        }
    }

    // compile

    private static final Pattern INCLUDED_FROM_PATTERN = Pattern.compile("^.*from (\\S.*?):(\\d+)(?::(\\d+))?(?:,|:)$");
    private static final Pattern CLANG_MESSAGE_PATTERN =
            Pattern.compile("^(\\S.*?):(?:(\\d+):)?(?:(\\d+):)?(?:\\{\\d.+?\\d\\}:)?" +
                            " (.*?)" +
                            "(?:\\[(?:(?:-W.+?)|(?:\\d+))\\])?$");
    private static final Pattern CLANG_XXX_GENERATED_PATTERN = Pattern.compile("^\\d.* generated.$");

    /**
     * Parses compiler output. It collects "included from" chains, skips indented source excerpts,
     * fix-it hints and summary counts, and reports only lines that carry a type prefix.
     */
    private class BaseCompilePhase extends DefaultPhase {
        /**
         * "Included from" locations seen since the last message was reported. It is null when
         * there are none, and is emptied by doAddMessage after they are posted.
         */
        public List<IncludedFromLine> myIncludedFromLines;

        public BaseCompilePhase(String title) {
            super(title);
            // Compiler output is noisy, so lines without a type prefix or an error or warning word
            // are dropped.
            disableUnknownMessageTypes();
        }

        protected void processOutput(String line) {
            Matcher m = INCLUDED_FROM_PATTERN.matcher(line);
            if (m.find()) {
                int group = 0;
                String path = m.group(++group);
                String lineString = m.group(++group);
                String columnString = m.groupCount() == 3 ? m.group(++group) : null;

                int lineNumber = -1;
                int columnNumber = -1;
                try {
                    lineNumber = java.lang.Integer.valueOf(lineString) - 1;
                    columnNumber = columnString == null ? -1 : java.lang.Integer.valueOf(columnString) - 1;
                } catch (NumberFormatException e) {
                    OCLog.LOG.warn("Unexpected output: " + line, e);
                }

                if (myIncludedFromLines == null) myIncludedFromLines = new ArrayList<IncludedFromLine>(10);
                myIncludedFromLines.add(new IncludedFromLine(path, lineNumber, columnNumber));
                return;
            }

            // Indented lines, such as source excerpts and caret markers under a diagnostic, carry
            // no new message.
            if (StringUtil.startsWithWhitespace(line)) {
                return;
            }
            if (line.startsWith("fix-it:")) {
                // fix-it hints carry no errors, ignore
                return;
            }
            if (CLANG_XXX_GENERATED_PATTERN.matcher(line).matches()) {
                // 6 warnings generated.
                return;
            }

            // Whatever remains is parsed with the compiler pattern below by the default logic.
            super.processOutput(line);
        }

        @Override
        protected Pattern getPattern() {
            return CLANG_MESSAGE_PATTERN;
        }

        @Override
        protected void doAddMessage(int category, @NotNull String message,
                                    @Nullable String path, int line, int column) {
            // Before the next message, the pending include chain is posted as category 1 entries:
            // one heading, then one entry per location, each grouped under the message's path.
            // Clearing it afterwards means each chain is attached only to the first message that
            // follows.
            if (myIncludedFromLines != null) {
                addMessage(1, OCBundle.message("build.phase.compile.includedFrom"),
                        path, null, -1, -1);
                for (IncludedFromLine each : myIncludedFromLines) {
                    addMessage(1, each.path, path, each.path, each.line, each.column);
                }
                myIncludedFromLines = null;
            }
            super.doAddMessage(category, message, path, line, column);
        }

        private class IncludedFromLine {
            String path;
            int line;
            int column;

            private IncludedFromLine(String path, int line, int column) {
                this.path = path;
                this.line = line;
                this.column = column;
            }
        }
    }

    private class ProcessPCHPhase extends BaseCompilePhase {
        public ProcessPCHPhase() {
            super(OCBundle.message("build.phase.processPCH"));
        }
    }

    private class CompilePhase extends BaseCompilePhase {
        public CompilePhase() {
            super(OCBundle.message("build.phase.compile"));
        }
    }

    // link

    private static final Pattern LINKER_UNDEFINED_SYMBOL_REFERENCE_PATTERN =
            Pattern.compile("^\\s+\"(.+?)\", referenced from:$");
    private static final Pattern LINKER_UNDEFINED_SYMBOL_LOCATION_PATTERN =
            Pattern.compile("^\\s*(.+) in (.+)$");
    private static final Pattern LINKER_DUPLICATE_SYMBOL_PATTERN =
            Pattern.compile("^ld: duplicate symbol (\\S+) in (/.+) and (/.+)$");

    /**
     * Link output with a file name at header token 1. It reports undefined symbols as one entry
     * per reference, grouped by symbol name, and duplicate symbols as one entry for each of the
     * two object files.
     */
    private class LinkPhase extends DefaultPhase {
        /**
         * True between an "Undefined symbols:" line and the next non-indented line; while true,
         * indented lines are read as symbol references.
         */
        boolean isUnreferencedSymbols;
        /**
         * Symbol from the last "referenced from:" line, used as the group title for the location
         * lines under it.
         */
        String myCurrentSymbol = null;

        public LinkPhase() {
            super(OCBundle.message("build.phase.link"), 1);
        }

        protected void processOutput(String line) {
            // Any non-indented line ends the undefined-symbol block; the test is made before
            // checking whether the line starts a new block.
            if (!StringUtil.startsWithWhitespace(line)) {
                isUnreferencedSymbols = false;
                myCurrentSymbol = null;
            }

            if (line.startsWith("Undefined symbols:")) {
                isUnreferencedSymbols = true;
                return;
            }

            // Example: "ld: duplicate symbol _x in /a.o and /b.o" gives two category 4 entries,
            // grouped under the symbol, that navigate into /a.o and /b.o.
            Matcher m = LINKER_DUPLICATE_SYMBOL_PATTERN.matcher(line);
            if (m.matches()) {
                String symbol = m.group(1);
                String f1 = m.group(2);
                String f2 = m.group(3);
                String groupName = OCBundle.message("build.phase.link.duplicateSymbol", symbol);
                addMessage(4, groupName, f1, new ObjectFileNavigatable(f1, symbol));
                addMessage(4, groupName, f2, new ObjectFileNavigatable(f2, symbol));
                return;
            }

            if (isUnreferencedSymbols) {
                // A line like '  "_foo", referenced from:' only sets the current symbol. Other
                // lines in the block become entries, and their text is the raw line.
                List<String> matches = StringUtil.findMatches(line, LINKER_UNDEFINED_SYMBOL_REFERENCE_PATTERN);
                if (!matches.isEmpty()) {
                    myCurrentSymbol = matches.get(0);
                } else {
                    m = LINKER_UNDEFINED_SYMBOL_LOCATION_PATTERN.matcher(line);
                    String symbol = "";
                    String objectFile = "";
                    // A location line in the form "sym in file" gives the navigation target;
                    // otherwise both are empty strings.
                    if (m.matches()) {
                        symbol = m.group(1);
                        objectFile = m.group(2);
                    }
                    addMessage(4,
                            OCBundle.message("build.phase.link.undefinedSymbol", myCurrentSymbol),
                            line,
                            new ObjectFileNavigatable(objectFile, symbol));
                }
            } else {
                super.processOutput(line);
            }
        }
    }

    // compile XIBs

    private class CompileXIBPhase extends DefaultPhase {
        /**
         * Set when the marker line is seen, and stays set for the rest of the phase.
         */
        boolean isProcessingMessages;
        /**
         * Trimmed text of the last message reported in marker mode. It is cleared before each new
         * line is parsed, so only an immediately repeated line is suppressed.
         */
        String myLastMessage;

        public CompileXIBPhase() {
            super(OCBundle.message("build.phase.compileUIResources"), 1);
        }

        protected void processOutput(String line) {
            if (line.contains("/* com.apple.ibtool.")) {
                isProcessingMessages = true;
                return;
            }
            if (!isProcessingMessages) {
                super.processOutput(line);
                return;
            }
            if (line.equals(myLastMessage)) return;

            myLastMessage = null;
            super.processOutput(line);
        }

        @Override
        protected void doAddMessage(int category, @NotNull String message,
                                    @Nullable String path, int line, int column) {
            super.doAddMessage(category, message, path, line, column);
            myLastMessage = message;
        }
    }

    /**
     * One row of the PHASES table: a line prefix plus either a phase class or a title, with an
     * optional file-name token index.
     */
    private static class Descriptor {
        @NotNull private final String myPrefix;
        /**
         * Used only for text entries: null means the two-argument DefaultPhase constructor with
         * index 2, and a number is passed as the index. Class entries store -1, but that value is
         * not read.
         */
        @Nullable final Integer myFileNameIndex;
        @Nullable private final String myDescription;
        @Nullable private final Class<? extends Phase> myPhaseClass;

        private Descriptor(@NotNull String prefix, @NotNull String description) {
            this(prefix, null, description);
        }

        private Descriptor(@NotNull String prefix, @Nullable Integer fileNameIndex, @NotNull String description) {
            myPrefix = prefix;
            myFileNameIndex = fileNameIndex;
            myDescription = description;
            myPhaseClass = null;
        }

        private Descriptor(@NotNull String prefix, @NotNull Class<? extends Phase> phaseClass) {
            myPrefix = prefix;
            myFileNameIndex = -1;
            myDescription = null;
            myPhaseClass = phaseClass;
        }

        @NotNull
        public String getPrefix() {
            return myPrefix;
        }

        @NotNull
        public Phase create(@NotNull XcodeBuildListener owner) {
            if (myPhaseClass != null) {
                try {
                    Constructor<? extends Phase> constructor = myPhaseClass.getConstructor(XcodeBuildListener.class);
                    Phase phase = constructor.newInstance(owner);
                    if (phase != null) return phase;
                } catch (Exception e) {
                    OCLog.LOG.error(e);
                    Phase nullPhase = owner.new NullPhase();
                    if (nullPhase != null) return nullPhase;
                }
            } else if (myFileNameIndex == null) {
                // DefaultPhase is abstract, so an empty anonymous subclass is created for entries
                // that have only a title.
                Phase defaultPhase = owner.new DefaultPhase(myDescription){};
                if (defaultPhase != null) return defaultPhase;
            } else {
                Phase defaultPhase = owner.new DefaultPhase(myDescription, myFileNameIndex){};
                if (defaultPhase != null) return defaultPhase;
            }
            throw new IllegalStateException();
        }
    }

}
