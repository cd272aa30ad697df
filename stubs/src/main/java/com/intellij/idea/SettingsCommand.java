// Part of the stand-in launcher: "settings [ID [DIR]]" shows the settings page registered in the
// plug-in descriptor whose id (or display name) is ID, with the pages under it, in a dialog as
// File | Settings does: real under a display, printed as text when headless. createComponent() then reset() fill
// the page, OK applies a modified page. An application page (<applicationConfigurable instance="..."/>)
// needs no DIR; a project page (<projectConfigurable instance="..." id="..."/>) is shown for the
// project in DIR. Without ID it lists the registered application pages, the color pages
// (<colorSettingsPage>, shown with their attribute descriptors and their demo text as their
// highlighter and tags color it), the run configurations page (the pages <runConfigurationsSettings>
// contribute) and the pages of the registered debugger settings (<xdebugger.settings>), which stand
// under Debugger as "Debugger | NAME" and whose applied state XDebuggerSettingsManager keeps,
// and the code style pages of the registered <langCodeStyleSettingsProvider>s ("CodeStyle.LANGUAGE",
// shown for the project in DIR, see LanguageCodeStylePage).
// KEY=VALUE answers fill the page (see HeadlessDialogs) and press OK.
package com.intellij.idea;

import com.intellij.application.options.codeStyle.LanguageCodeStylePage;
import com.intellij.execution.configurations.RunConfigurationsSettings;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.HeadlessDialogs;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.xdebugger.impl.settings.XDebuggerSettingsManager;
import com.intellij.xdebugger.settings.XDebuggerSettings;

import org.w3c.dom.Element;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SettingsCommand {
  static final String USAGE = " | settings [ID [DIR]] [KEY=VALUE ...]";
  private final PrintStream myOut;

  public SettingsCommand(PrintStream out) {
    myOut = out;
  }

  static boolean accepts(String[] args) {
    return args.length >= 1 && args[0].equals("settings");
  }

  public void run(String[] all) throws ConfigurationException {
    List<String> rest = new ArrayList<String>();
    for (String each : all) {
      if (each.matches("[A-Z][^=/]*=.*")) HeadlessDialogs.setAnswer(each.substring(0, each.indexOf('=')), each.substring(each.indexOf('=') + 1));
      else rest.add(each);
    }
    if (rest.size() < all.length) Messages.setTestDialog(message -> Messages.OK);
    String[] args = rest.toArray(new String[0]);
    for (XDebuggerSettings<?> each : XDebuggerSettingsManager.getSettings()) {
      Configurable configurable = each.createConfigurable();
      String id = ((SearchableConfigurable)configurable).getId();
      if (args.length < 2) {
        myOut.println(id + "  (Debugger | " + configurable.getDisplayName() + ")");
      }
      else if (args[1].equals(id)) {
        show(configurable, null);
        XDebuggerSettingsManager.saveState();
        return;
      }
    }
    if (args.length >= 3) {
      showProjectPage(args[1], args[2]);
      return;
    }
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.applicationConfigurable")) {
      Configurable configurable = (Configurable)PluginDescriptor.instantiate(each.getAttribute("instance"));
      String id = configurable instanceof SearchableConfigurable ? ((SearchableConfigurable)configurable).getId() : each.getAttribute("id");
      if (args.length < 2) {
        myOut.println(id + "  (" + configurable.getDisplayName() + ")");
      }
      else if (args[1].equals(id) || args[1].equals(configurable.getDisplayName())) {
        show(configurable, null);
        return;
      }
    }
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.colorSettingsPage")) {
      ColorSettingsPage page = (ColorSettingsPage)PluginDescriptor.instantiate(each.getAttribute("implementation"));
      if (args.length < 2) myOut.println(page.getDisplayName() + "  (Colors & Fonts)");
      else if (args[1].equals(page.getDisplayName())) {
        showColors(page);
        return;
      }
    }
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.langCodeStyleSettingsProvider")) {
      LanguageCodeStyleSettingsProvider provider = (LanguageCodeStyleSettingsProvider)PluginDescriptor.instantiate(each.getAttribute("implementation"));
      if (args.length < 2) myOut.println("CodeStyle." + provider.getLanguage().getID() + "  (Code Style | " + provider.getLanguage().getDisplayName() + ", with a project folder DIR)");
    }
    if (args.length < 2) myOut.println("RunConfigurations  (Run Configurations)");
    else if (args[1].equals("RunConfigurations")) show(runConfigurationsPage(), null);
    else myOut.println("No settings page registered as " + args[1]);
  }

  /** The page's attribute descriptors, then its demo text without its tags, colored by the page's highlighter and by the keys of its tags. */
  private void showColors(ColorSettingsPage page) {
    myOut.println("Settings | Colors & Fonts | " + page.getDisplayName());
    for (AttributesDescriptor each : page.getAttributeDescriptors()) myOut.println("  " + each.getDisplayName() + ": " + each.getKey());
    Map<String, TextAttributesKey> tags = page.getAdditionalHighlightingTagToDescriptorMap();
    StringBuilder text = new StringBuilder();
    List<String> tagged = new ArrayList<String>();
    Deque<Integer> starts = new ArrayDeque<Integer>();
    int last = 0;
    for (Matcher tag = Pattern.compile("<(/?)(\\w+)>").matcher(page.getDemoText()); tag.find(); ) {
      if (!tags.containsKey(tag.group(2))) continue;
      text.append(page.getDemoText(), last, tag.start());
      last = tag.end();
      if (tag.group(1).isEmpty()) starts.push(text.length());
      else tagged.add("  (" + starts.peek() + "," + text.length() + ") '" + text.substring(starts.pop()) + "': [" + tags.get(tag.group(2)) + "]");
    }
    text.append(page.getDemoText().substring(last));
    myOut.println("Demo text:");
    myOut.println(text);
    new SyntaxHighlightingReporter(myOut).report(page.getHighlighter(), text.toString());
    myOut.println("Tags:");
    for (String each : tagged) myOut.println(each);
  }

  /** The run configurations settings: the pages the registered providers contribute, one under another. */
  private static Configurable runConfigurationsPage() {
    final List<UnnamedConfigurable> pages = new ArrayList<UnnamedConfigurable>();
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.runConfigurationsSettings")) {
      pages.add(((RunConfigurationsSettings)PluginDescriptor.instantiate(each.getAttribute("implementation"))).createConfigurable());
    }
    return new Configurable() {
      public String getDisplayName() {
        return "Run Configurations";
      }

      public String getHelpTopic() {
        return null;
      }

      public JComponent createComponent() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (UnnamedConfigurable each : pages) panel.add(each.createComponent());
        return panel;
      }

      public boolean isModified() {
        for (UnnamedConfigurable each : pages) {
          if (each.isModified()) return true;
        }
        return false;
      }

      public void apply() throws ConfigurationException {
        for (UnnamedConfigurable each : pages) each.apply();
      }

      public void reset() {
        for (UnnamedConfigurable each : pages) each.reset();
      }

      public void disposeUIResources() {
        for (UnnamedConfigurable each : pages) each.disposeUIResources();
      }
    };
  }

  private void showProjectPage(String id, String path) throws ConfigurationException {
    VirtualFile dir = LocalFileSystem.getInstance().findFileByIoFile(new File(path));
    if (dir == null) {
      myOut.println("No such folder: " + path);
      return;
    }
    Project project = OpenFileCommand.projectFor(dir);
    Configurable page = null;
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.projectConfigurable")) {
      if (id.equals(element.getAttribute("id"))) page = create(element.getAttribute("instance"), project);
    }
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.langCodeStyleSettingsProvider")) {
      LanguageCodeStyleSettingsProvider provider = (LanguageCodeStyleSettingsProvider)PluginDescriptor.instantiate(element.getAttribute("implementation"));
      if (id.equals("CodeStyle." + provider.getLanguage().getID())) page = new LanguageCodeStylePage(project, provider);
    }
    if (page == null) {
      myOut.println("No settings page registered as " + id);
      return;
    }
    List<Configurable> pages = new ArrayList<Configurable>();
    pages.add(page);
    if (page instanceof Configurable.Composite) pages.addAll(Arrays.asList(((Configurable.Composite)page).getConfigurables()));
    for (Configurable each : pages) show(each, project);
  }

  private static void show(Configurable configurable, Project project) throws ConfigurationException {
    DialogBuilder builder = project == null ? new DialogBuilder((java.awt.Component)null) : new DialogBuilder(project);
    builder.setTitle("Settings | " + configurable.getDisplayName());
    builder.setCenterPanel(configurable.createComponent());
    configurable.reset();
    if (builder.showModal(true) == DialogWrapper.OK_EXIT_CODE && configurable.isModified()) {
      configurable.apply();
      System.out.println("Applied: " + configurable.getDisplayName());
    }
    configurable.disposeUIResources();
  }

  private static Configurable create(String className, Project project) {
    try {
      return (Configurable)Class.forName(className).getConstructor(Project.class).newInstance(project);
    }
    catch (ReflectiveOperationException e) {
      return (Configurable)PluginDescriptor.instantiate(className);
    }
  }
}
