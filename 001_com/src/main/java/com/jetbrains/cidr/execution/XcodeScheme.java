/*
 * Reads and writes an Xcode scheme as a JDOM tree whose root is a Scheme element, and copies
 * settings between that tree and an OCRunConfiguration. The factories load, wrap or create the
 * tree. The getters read attributes under the root's LaunchAction, TestAction and BuildAction
 * children and return null when a child is absent. The setters create those children on demand and
 * edit them in place. applyTo copies scheme to config and fillFrom copies config to scheme, and an
 * OCUnitRunConfiguration switches both between the test and launch sections. save, saveTo and
 * getDocumentText share one fixed, ASCII-only layout from MyWriter, which isChanged compares
 * against the file on disk.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.ParametersList;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.StringBuilderSpinAllocator;
import com.intellij.util.SystemProperties;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackend;
import com.jetbrains.cidr.execution.ocunit.OCUnitRunConfiguration;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XCContainer;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeScheme {
    public static final String ELEMENT_SCHEME = "Scheme";
    private static final String YES = "YES";
    private static final String NO = "NO";

    /**
     * The tree is mutated in place by every setter, and getDocument hands out this same instance,
     * so outside edits are also visible here and are saved.
     */
    @NotNull
    private final Document myDocument;
    /**
     * Derived once from the file name in the constructor, for example "MyApp.xcscheme" gives
     * "MyApp". It does not follow later saveTo calls to other files.
     */
    @NotNull
    private final String myName;
    @NotNull
    private final File myFile;

    @NotNull
    public static XcodeScheme create(@NotNull final File file) {
        return new XcodeScheme(file, createDocument());
    }

    @NotNull
    public static XcodeScheme load(@NotNull final File file) throws IOException {
        return new XcodeScheme(file, loadDocument(file));
    }

    @NotNull
    public static XcodeScheme create(@NotNull final File file, @NotNull Document document) {
        return new XcodeScheme(file, document);
    }

    /**
     * Private so that every instance comes from one of the factories. Those either build a fresh
     * tree or use one whose root has already been checked or supplied by the caller.
     */
    private XcodeScheme(@NotNull File f, @NotNull Document document) {
        myFile = f;
        myName = FileUtil.getNameWithoutExtension(f);
        myDocument = document;
    }

    @NotNull
    private static Document createDocument() {
        final Element root = new Element(ELEMENT_SCHEME);
        // A new scheme starts with only this attribute on the root; action children are added
        // later by the getOrCreate helpers.
        root.setAttribute("version", "1.3");
        return new Document(root);
    }

    @NotNull
    private static Document loadDocument(@NotNull File file) throws IOException {
        final Document document;
        try {
            document = JDOMUtil.loadDocument(file);
            final Element root = document.getRootElement();
            // Any well-formed XML file whose root is not named Scheme is rejected, so the action
            // lookups below can assume they are working on a scheme root.
            if (root == null || !ELEMENT_SCHEME.equals(root.getName())) {
                throw new IOException("Unknown scheme format");
            }
        }
        catch (JDOMException ex) {
            // The parse error is wrapped so that callers of load have to handle only IOException.
            throw new IOException(ex);
        }
        return document;
    }

    @NotNull
    public File getFile() {
        return myFile;
    }

    @NotNull
    public String getName() {
        return myName;
    }

    @NotNull
    public Document getDocument() {
        return myDocument;
    }

    public void save() throws IOException {
        saveTo(myFile);
    }

    public void saveTo(@NotNull File file) throws IOException {
        // Missing parent directories are created first, so a scheme can be saved into a folder
        // that does not exist yet.
        if (!FileUtil.createParentDirs(file)) {
            throw new IOException("Cannot create directory " + file.getParentFile());
        }
        // FileWriter uses the platform default charset; MyWriter's escaping keeps the output
        // ASCII, so the bytes are the same under any ASCII-compatible default.
        final Writer writer = new BufferedWriter(new FileWriter(file));
        try {
            new MyWriter(writer).write(myDocument);
        }
        finally {
            // The writer is closed even when serialization fails, which may leave a partly written
            // file behind.
            writer.close();
        }
    }

    public boolean isChanged() {
        try {
            // Reports a change when the file is missing or when its text, trimmed at both ends,
            // differs from what saving now would produce. The comparison works because save and
            // getDocumentText share one serializer.
            return !getFile().exists() || !FileUtil.loadFile(getFile(), "UTF-8").trim().equals(getDocumentText().trim());
        }
        catch (IOException e) {
            OCLog.LOG.error(e);
            // A read error counts as changed, so a caller deciding whether to save will write the
            // file again.
            return true;
        }
    }

    @NotNull
    public String getDocumentText() {
        final StringWriter writer = new StringWriter();
        try {
            try {
                new MyWriter(writer).write(myDocument);
                return writer.toString();
            }
            finally {
                writer.close();
            }
        }
        catch (IOException e) {
            OCLog.LOG.error(e);
            // An empty string is returned instead of throwing; with isChanged this then reports a
            // difference from any non-blank file.
            return "";
        }
    }

    public void deleteFile() {
        FileUtil.delete(myFile);
    }

    @NotNull
    OCRunConfigurationType getRunConfigurationType(@NotNull final Project project) {
        // Passing null asks for all candidates, so the build target may fall back to the run or
        // test target; the run target is never cleared in this mode.
        final Pair<BuildTargetData, BuildTargetData> buildable = doGetBuildAndRunTargetData(null);
        final List<PBXTarget> targets = XcodeMetaData.getInstance(project).getTargets(null);
        // The build target is tried before the run target; the first compatible type in the order
        // returned by getConfigurationTypes wins.
        PBXTarget target = BuildConfigurationHelper.findTarget(targets, buildable.first);
        if (target == null) {
            target = BuildConfigurationHelper.findTarget(targets, buildable.second);
        }

        if (target != null) {
            for (OCRunConfigurationType eachType: OCRunConfigurationType.getConfigurationTypes(project)) {
                if (eachType.isCompatibleWith(target)) {
                    return eachType;
                }
            }
        }

        // Used when neither target is found in the project or no type accepts it.
        return OCAppRunConfigurationType.getInstance(); //any
    }

    @NotNull
    public Pair<BuildTargetData, BuildTargetData> getBuildAndRunTargetsData(final boolean forTests) {
        return doGetBuildAndRunTargetData(forTests);
    }

    @NotNull
    private Pair<BuildTargetData, BuildTargetData> doGetBuildAndRunTargetData(@Nullable Boolean forTestsOrNullForAll) {
        // Only the first BuildActionEntry is read, because getChild returns the first matching
        // child; any missing level along the path yields null.
        BuildTargetData buildTarget = readTargetData(getChild(getChild(getBuildAction(), "BuildActionEntries"), "BuildActionEntry"));
        BuildTargetData runTarget = readTargetData(getChild(getLaunchAction(), "BuildableProductRunnable"));

        // A null or false flag lets a scheme with no build entry use its run target. For example,
        // a scheme with only a LaunchAction runnable builds that same target.
        if (buildTarget == null && (forTestsOrNullForAll == null || forTestsOrNullForAll == Boolean.FALSE)) {
            buildTarget = runTarget;
        }

        // A null or true flag falls back to the first testable. When the flag is true this branch
        // is reached whenever the build entry is missing, because the run fallback above is
        // skipped.
        if (buildTarget == null && (forTestsOrNullForAll == null || forTestsOrNullForAll == Boolean.TRUE)) {
            buildTarget = readTargetData(getChild(getChild(getTestAction(), "Testables"), "TestableReference"));
        }

        // Test mode reports no run target even when the scheme has one.
        if (forTestsOrNullForAll == Boolean.TRUE) {
            runTarget = null;
        }

        return Pair.create(buildTarget, runTarget);
    }

    @Nullable
    private BuildTargetData readTargetData(@Nullable Element buildableContainer) {
        final Element buildableEntry = getChild(buildableContainer, "BuildableReference");
        String targetName = getAttribute(buildableEntry, "BlueprintName");
        String containerRef = getAttribute(buildableEntry, "ReferencedContainer");

        // Both attributes are required; without them the entry counts as having no target.
        if (targetName == null || containerRef == null) return null;

        String prefix = "container:";
        // The container path is kept only with the "container:" prefix.
        // "container:Sub/App.xcodeproj" yields project name "App"; without the prefix the target
        // name is still returned with a null project name.
        String containerPath = containerRef.startsWith(prefix) ? containerRef.substring(prefix.length()) : null;
        String projectFileName = containerPath == null ? null : FileUtil.getNameWithoutExtension(PathUtil.getFileName(containerPath));

        return new BuildTargetData(projectFileName, targetName);
    }

    public void setBuildAndRunTargets(@NotNull final OCRunConfiguration config) {
        final XcodeSchemesManager manager = XcodeSchemesManager.getInstance(config.getProject());
        XCContainer container = manager.getContainer(this);
        // Nothing is written when the manager knows no container for this scheme, because relative
        // container paths cannot be computed without one.
        if (container == null) return;

        final BuildTargetAndConfigurationData configData = config.getTargetAndConfigurationData();
        final BuildTargetData buildTargetData = configData == null ? null : configData.target;
        final PBXNativeTarget buildTarget = config.getTarget();
        final XCBuildConfiguration buildTargetConfiguration = config.getConfiguration();
        final boolean isTests = isTests(config);

        // Edits only the first build entry and creates the whole path when it is missing.
        // buildForRunning is always set to YES, and buildForTesting is set only for tests; an
        // existing buildForTesting is never cleared.
        final Element buildEntry = getOrCreateChild(getOrCreateChild(getOrCreateBuildAction(), "BuildActionEntries"), "BuildActionEntry");
        setAttribute(buildEntry, "buildForRunning", YES);
        if (isTests) {
            setAttribute(buildEntry, "buildForTesting", YES);
        }
        List<Element> buildEntries = new ArrayList<Element>(2);
        buildEntries.add(buildEntry);

        if (isTests) {
            // For tests the same build target is also written into the first TestableReference, so
            // building and testing refer to one target.
            buildEntries.add(getOrCreateChild(getOrCreateChild(getOrCreateTestAction(), "Testables"), "TestableReference"));
        }

        for (Element eachBuildEntry : buildEntries) {
            setTarget(eachBuildEntry, container, buildTargetData, buildTarget, buildTargetConfiguration);
        }

        if (!isTests) {
            // Non-test configurations must be OCAppRunConfiguration here, otherwise the cast
            // throws ClassCastException.
            final BuildTargetData runTargetData = ((OCAppRunConfiguration)config).getRunTargetData();
            final PBXTarget runTarget = ((OCAppRunConfiguration)config).getRunTarget();
            // The run target uses the configuration that findSimilarOfPreferredConfiguration picks
            // from the build configuration, so its product name follows the same build variant.
            final XCBuildConfiguration runTargetConfiguration = runTarget == null ? null : runTarget.findSimilarOfPreferredConfiguration(buildTargetConfiguration);

            final Element runTargetEntry = getOrCreateChild(getOrCreateLaunchAction(), "BuildableProductRunnable");
            setTarget(runTargetEntry, container, runTargetData, runTarget, runTargetConfiguration);
        }
    }

    private void setTarget(@NotNull Element buildableEntry,
                           @NotNull XCContainer container,
                           @Nullable final BuildTargetData targetData,
                           @Nullable final PBXTarget target,
                           @Nullable final XCBuildConfiguration config) {
        // Having no target data, or data with neither name, removes the whole entry from its
        // parent instead of leaving an empty reference.
        if (targetData == null || (targetData.projectName == null && targetData.targetName == null) ) {
            buildableEntry.detach();
            return;
        }

        final Element buildableReference = getOrCreateChild(buildableEntry, "BuildableReference");

        if (target != null) {
            final File xcodeProjFile = new File(target.getFile().getXcodeProjFile().getPath());
            // Stored relative to the container's base directory when possible, and as an absolute
            // path otherwise.
            String containerPath = FileUtil.getRelativePath(container.getContainerBaseDir(), xcodeProjFile);
            if (containerPath == null) containerPath = xcodeProjFile.getPath();
            final String targetId = target.getId().asString();
            final String targetName = target.getName();

            String buildableName = (config == null ? null : config.getProductFileName());
            // The product file name of the chosen configuration is preferred; a blank or missing
            // one falls back to the target's product name.
            if (StringUtil.isEmptyOrSpaces(buildableName)) buildableName = target.getProductName();

            setAttribute(buildableReference, "BuildableIdentifier", "primary");
            setAttribute(buildableReference, "BlueprintIdentifier", targetId);
            setAttribute(buildableReference, "BuildableName", buildableName);
            setAttribute(buildableReference, "BlueprintName", targetName);
            // Compared case-insensitively, so an existing container value that differs only in
            // letter case is kept as is.
            setAttribute(buildableReference, "ReferencedContainer", "container:" + containerPath, false);
        }
        else {      //set only if it's not already set!
            // Without a resolved target no identifier is known, so BlueprintIdentifier is not
            // touched and only missing attributes are filled in; the target name serves as both
            // buildable and blueprint name.
            setAttributeIfNone(buildableReference, "BuildableIdentifier", "primary");
            setAttributeIfNone(buildableReference, "BuildableName", targetData.targetName);
            setAttributeIfNone(buildableReference, "BlueprintName", targetData.targetName);
            setAttributeIfNone(buildableReference, "ReferencedContainer", "container:" + targetData.projectName + ".xcodeproj", false);
        }
    }

    /**
     * Sets the scheme's build and run targets from the given configuration.
     */
    public void configureSchemeForBuilding(@NotNull final OCRunConfiguration config) {
        setBuildAndRunTargets(config);
    }

    @Nullable
    public String getConfigurationName(final boolean forTests) {
        // Tests read the configuration name from TestAction and everything else reads it from
        // LaunchAction; null means the attribute or the action is absent.
        return getAttribute(forTests ? getTestAction() : getLaunchAction(), "buildConfiguration");
    }

    public void setConfigurationName(@NotNull final OCRunConfiguration config) {
        final boolean isTests = isTests(config);
        final BuildTargetAndConfigurationData configData = config.getTargetAndConfigurationData();
        // A config without target data removes the attribute, because setAttribute treats a null
        // value as removal.
        setAttribute(isTests ? getOrCreateTestAction() : getOrCreateLaunchAction(),
                "buildConfiguration",
                configData == null ? null : configData.configurationName);
    }

    @Nullable
    public String getWorkingDirectory() {
        String result = null;
        // An absent flag counts as enabled because yes() treats null as true, so a scheme with
        // only customWorkingDirectory still yields that directory.
        if (yes(getAttribute(getLaunchAction(), "useCustomWorkingDirectory"))) {
            result = getAttribute(getLaunchAction(), "customWorkingDirectory");
            if (StringUtil.isEmptyOrSpaces(result)) {
                result = null;
            }
        }
        return result;
    }

    public void setWorkingDirectory(@Nullable final String value) {
        boolean yes = !StringUtil.isEmptyOrSpaces(value);
        // A blank value writes NO but leaves any old customWorkingDirectory in place; the getter
        // ignores it while the flag is NO.
        setAttribute(getOrCreateLaunchAction(), "useCustomWorkingDirectory", yes ? YES : NO);
        if (yes) {
            setAttribute(getOrCreateLaunchAction(), "customWorkingDirectory", value);
        }
    }

    @Nullable
    public String getProgramParameters() {
        final ParametersList list = new ParametersList();
        // A missing LaunchAction or argument list gives an empty loop. Disabled and blank
        // arguments are skipped, and ParametersList joins the rest, quoting where needed.
        for (Element each : JDOMUtil.getChildren(getChild(getLaunchAction(), "CommandLineArguments"), "CommandLineArgument")) {
            if (yes(getAttribute(each, "isEnabled"))) {
                final String arg = getAttribute(each, "argument");
                if (!StringUtil.isEmptyOrSpaces(arg)) {
                    list.add(arg);
                }
            }
        }
        final String result = list.getParametersString();
        return StringUtil.isEmptyOrSpaces(result) ? null : result;
    }

    public void setProgramParameters(@Nullable final String value) {
        if (StringUtil.isEmptyOrSpaces(value)) {
            // Clearing drops the whole list, including arguments that were present but disabled.
            getOrCreateLaunchAction().removeChildren("CommandLineArguments");
        }
        else {
            final Element arguments = getOrCreateChild(getOrCreateLaunchAction(), "CommandLineArguments");
            // Old arguments, disabled ones included, are removed before the parsed values are
            // written back, each as enabled.
            arguments.removeContent();
            final ParametersList parsed = new ParametersList();
            parsed.addParametersString(value);
            for (String each : parsed.getParameters()) {
                final Element arg = new Element("CommandLineArgument");
                setAttribute(arg, "argument", each);
                setAttribute(arg, "isEnabled", YES);
                arguments.addContent(arg);
            }
        }
    }

    @NotNull
    public Map<String, String> getEnvironmentVariables() {
        // A LinkedHashMap keeps document order. For a duplicate key the later value wins but keeps
        // the earlier position, and a missing value becomes "".
        Map<String, String> result = new LinkedHashMap<String, String>();
        final Element variables = getChild(getLaunchAction(), "EnvironmentVariables");
        for (Element each : JDOMUtil.getChildren(variables, "EnvironmentVariable")) {
            if (yes(getAttribute(each, "isEnabled"))) {
                final String key = getAttribute(each, "key");
                final String value = getAttribute(each, "value");
                if (!StringUtil.isEmptyOrSpaces(key)) {
                    result.put(key, StringUtil.notNullize(value));
                }
            }
        }
        return result;
    }

    public void setEnvironmentVariables(@Nullable final Map<String, String> value) {
        // Null and empty maps both remove the whole EnvironmentVariables element.
        if (value == null || value.isEmpty()) {
            getOrCreateLaunchAction().removeChildren("EnvironmentVariables");
        }
        else {
            final Element variables = getOrCreateChild(getOrCreateLaunchAction(), "EnvironmentVariables");
            variables.removeContent();
            for (Map.Entry<String, String> each : value.entrySet()) {
                final Element arg = new Element("EnvironmentVariable");
                setAttribute(arg, "key", each.getKey());
                // A null map value removes the value attribute, which the getter then reads back
                // as "".
                setAttribute(arg, "value", each.getValue());
                setAttribute(arg, "isEnabled", YES);
                variables.addContent(arg);
            }
        }
    }

    @Nullable
    public DebuggerBackend getDebuggerBackend() {
        final String id = getAttribute(getLaunchAction(), "selectedDebuggerIdentifier");
        // Only the exact LLDB identifier maps to LLDB; a missing or unknown identifier maps to
        // GDB.
        return "Xcode.DebuggerFoundation.Debugger.LLDB".equals(id) ? DebuggerBackend.LLDB : DebuggerBackend.GDB;
    }

    public void setDebuggerBackend(@Nullable DebuggerBackend value) {
        // Null or any backend other than LLDB writes the GDB debugger and launcher pair; both
        // identifiers are always written together.
        String debugger =
                value == DebuggerBackend.LLDB
                ? "Xcode.DebuggerFoundation.Debugger.LLDB"
                : "Xcode.DebuggerFoundation.Debugger.GDB";
        String launcher =
                value == DebuggerBackend.LLDB
                ? "Xcode.DebuggerFoundation.Launcher.LLDB"
                : "Xcode.DebuggerFoundation.Launcher.GDB";

        setAttribute(getOrCreateLaunchAction(), "selectedDebuggerIdentifier", debugger);
        setAttribute(getOrCreateLaunchAction(), "selectedLauncherIdentifier", launcher);
    }

    private boolean yes(@Nullable final String value) {
        // Everything except a case-insensitive "NO" counts as enabled. For example, null gives
        // true, "no" gives false, and "maybe" gives true.
        return !NO.equalsIgnoreCase(value);
    }

    @Nullable
    private Element getLaunchAction() {
        return doGetAction("LaunchAction", false);
    }

    @Nullable
    private Element getTestAction() {
        return doGetAction("TestAction", false);
    }

    @Nullable
    private Element getBuildAction() {
        return doGetAction("BuildAction", false);
    }

    @NotNull
    private Element getOrCreateLaunchAction() {
        //noinspection ConstantConditions
        return doGetAction("LaunchAction", true);
    }

    @NotNull
    private Element getOrCreateTestAction() {
        //noinspection ConstantConditions
        return doGetAction("TestAction", true);
    }

    @NotNull
    private Element getOrCreateBuildAction() {
        //noinspection ConstantConditions
        return doGetAction("BuildAction", true);
    }

    private Element doGetAction(@NotNull final String action, final boolean create) {
        // Actions are looked up only as direct children of the root. In create mode a missing
        // action is appended after any existing children.
        return create
               ? getOrCreateChild(myDocument.getRootElement(), action)
               : getChild(myDocument.getRootElement(), action);
    }

    @Nullable
    private Element getChild(@Nullable final Element parent, @NotNull String name) {
        // Accepting a null parent lets lookups be chained through missing levels, with null passed
        // along to the end.
        return parent == null ? null : parent.getChild(name);
    }

    @NotNull
    private Element getOrCreateChild(@NotNull final Element parent, @NotNull String name) {
        Element result = parent.getChild(name);
        if (result == null) {
            result = new Element(name);
            // The first child with this name is reused, so the create path and the read path
            // always reach the same element.
            parent.addContent(result);
        }
        return result;
    }

    @Nullable
    private String getAttribute(@Nullable Element element, @NotNull String attributeName) {
        if (element == null) return null;

        final Attribute attr = element.getAttribute(attributeName);
        return attr == null ? null : attr.getValue();
    }

    private void setAttribute(@NotNull Element element, @NotNull final String attributeName, @Nullable final String value) {
        setAttribute(element, attributeName, value, true);
    }

    private void setAttribute(@NotNull Element element, @NotNull final String attributeName, @Nullable final String value, boolean caseSensitive) {
        // Null removes the attribute, so setters can clear a value by passing a missing value.
        if (value == null) {
            element.removeAttribute(attributeName);
        }
        else if (caseSensitive || !Comparing.equal(value, element.getAttributeValue(attributeName), false)) {
            element.setAttribute(attributeName, value);
        }
    }

    private void setAttributeIfNone(@NotNull Element element, @NotNull final String attributeName, @Nullable final String value) {
        setAttributeIfNone(element, attributeName, value, true);
    }

    private void setAttributeIfNone(@NotNull Element element, @NotNull final String attributeName, @Nullable final String value, boolean caseSensitive) {
        // Any existing value, even an empty one, blocks the write.
        if (element.getAttributeValue(attributeName) == null) {
            setAttribute(element, attributeName, value, caseSensitive);
        }
    }

    /**
     * Copies the scheme into config, its debugger too. In test mode the run target is not set. Blank working
     * directory and parameters become null, so the config's values are cleared rather than kept.
     */
    public void applyTo(@Nullable final OCRunConfiguration config) {
        // A null config is ignored; the test check below decides which section is read and whether
        // the run target is copied.
        if (config == null) return;

        boolean isTests = isTests(config);

        final Pair<BuildTargetData,BuildTargetData> targets = getBuildAndRunTargetsData(isTests);
        // The configuration name comes from TestAction for tests and from LaunchAction otherwise,
        // matching setConfigurationName.
        config.setTargetAndConfigurationData(new BuildTargetAndConfigurationData(targets.first, getConfigurationName(isTests)));
        if (!isTests) {
            ((OCAppRunConfiguration)config).setRunTargetData(targets.second);
        }

        config.setWorkingDirectory(getWorkingDirectory());
        config.setProgramParameters(getProgramParameters());
        // Only enabled variables with non-blank keys reach the config.
        config.setEnvs(getEnvironmentVariables());
        config.setDebuggerBackend(getDebuggerBackend());
    }

    public void fillFrom(@Nullable final OCRunConfiguration config) {
        if (config == null) return;
        // Targets are written before the other settings. Any later step that creates LaunchAction
        // reuses the element created here.
        setBuildAndRunTargets(config);
        setWorkingDirectory(config.getWorkingDirectory());
        setConfigurationName(config);
        setProgramParameters(config.getProgramParameters());
        setEnvironmentVariables(config.getEnvs());
        setDebuggerBackend(config.getDebuggerBackend());
    }

    private boolean isTests(@Nullable final OCRunConfiguration config) {
        // Any OCUnitRunConfiguration subtype counts as a test; every other configuration is
        // treated as an app run configuration.
        return config instanceof OCUnitRunConfiguration;
    }

    @Override
    public String toString() {
        return myName;
    }

    private static class MyWriter {
        /**
         * The platform separator is used, so the saved files differ by line endings across
         * platforms.
         */
        private static final String N = SystemProperties.getLineSeparator();

        private final Writer myWriter;
        /**
         * Nesting depth; each level adds three spaces after every line break.
         */
        private int indent = 0;

        private MyWriter(Writer writer) {
            myWriter = writer;
        }

        public void write(final Document document) throws IOException {
            // The declaration claims UTF-8, which holds because escapeText keeps the output ASCII.
            write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            write(document.getRootElement());
            newLine();
        }

        private void write(final Element element) throws IOException {
            if (element == null) return;
            // Every element starts on a new line, and each attribute goes on its own line one
            // level deeper. The root gives "<Scheme", then "   version = \"1.3\"", then ">".
            newLine();
            write("<");
            write(element.getName());
            indent ++;
            for (Object each : element.getAttributes()) {
                write((Attribute)each);
            }
            write(">");
            // Only element and text content is written; comments and other node types are dropped.
            for (Object each : element.getContent()) {
                if (each instanceof Element) {
                    write((Element)each);
                }
                else if (each instanceof Text) {
                    write((Text)each);
                }
            }
            indent --;
            // The closing tag is written on its own line at the element's own depth, even for an
            // empty element. There is no self-closing form.
            newLine();
            write("</");
            write(element.getName());
            write(">");
        }

        private void write(final Text textNode) throws IOException {
            if (textNode == null) return;
            // Whitespace is normalized, so text that is only indentation disappears and inner runs
            // of spaces collapse to one.
            final String text = textNode.getTextNormalize();
            if (StringUtil.isEmptyOrSpaces(text)) return;
            write(escapeText(text));
        }

        private void write(final Attribute attribute) throws IOException {
            if (attribute == null) return;
            newLine();
            write(attribute.getName());
            write(" = \"");
            write(escapeText(attribute.getValue()));
            write("\"");
        }

        /**
         * Escapes XML specials, then turns every char above 127 into a decimal character
         * reference, so "é" becomes "&#233;". The output is pure ASCII whatever charset the writer
         * uses. Each UTF-16 unit is converted on its own, so a surrogate pair becomes two
         * references. The builder is created lazily, and only when the first non-ASCII char is
         * found; until then the original string is returned unchanged.
         */
        private String escapeText(final String text) {
            final String string = JDOMUtil.escapeText(text, true, false, true);
            StringBuilder converted = null;
            try {
                for (int i = 0; i < string.length(); i ++) {
                    char c = string.charAt(i);
                    if (c > 127) {
                        if (converted == null) {
                            converted = StringBuilderSpinAllocator.alloc();
                            // The ASCII prefix already scanned is copied once the first wide char
                            // is found; later ASCII chars are appended one by one.
                            converted.append(string.substring(0, i));
                        }
                        // Integer.valueOf(c) prints the numeric code of the char rather than the
                        // char itself.
                        converted.append("&#").append(Integer.valueOf(c)).append(";");
                    }
                    else if (converted != null) {
                        converted.append(c);
                    }
                }
                // The result string is computed before the finally block runs, so giving the
                // builder back cannot affect it.
                return converted == null ? string : converted.toString();
            }
            finally {
                if (converted != null) {
                    StringBuilderSpinAllocator.dispose(converted);
                }
            }
        }

        private void newLine() throws IOException {
            write(N);
            indent();
        }

        private void indent() throws IOException {
            // For example, depth 2 writes six spaces.
            write(StringUtil.repeat(" ", indent * 3));
        }

        private void write(final String s) throws IOException {
            // Null strings are skipped, so an element or attribute with a null name or value
            // writes nothing for that part.
            if (s == null) return;
            myWriter.write(s);
        }
    }
}
