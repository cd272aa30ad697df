// Part of the IDE platform stand-in (no class of the platform): the page Code Style | LANGUAGE that
// the platform makes from a registered <langCodeStyleSettingsProvider>. Its tabs (Tabs and Indents,
// Spaces, Wrapping and Braces, Blank Lines) one under another, each with the options the provider
// shows on it (customizeSettings: standard options of the common settings, titled by their field
// names, its custom options and renamed titles; a boolean as a check box, a choice (a brace style
// or brace forcing, or a custom option given with its texts and values) as a labeled combo box of
// its texts, another number as a labeled field), the Tabs and Indents tab with the provider's
// indent options editor, each with the tab's code sample. The page edits the project's code
// style; apply keeps it in the project's .idea.
package com.intellij.application.options.codeStyle;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.application.options.SmartIndentOptionsEditor;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider.SettingsType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class LanguageCodeStylePage implements Configurable {
  private static final Map<SettingsType, String> TABS = new LinkedHashMap<SettingsType, String>();
  static {
    TABS.put(SettingsType.INDENT_SETTINGS, "Tabs and Indents");
    TABS.put(SettingsType.SPACING_SETTINGS, "Spaces");
    TABS.put(SettingsType.WRAPPING_AND_BRACES_SETTINGS, "Wrapping and Braces");
    TABS.put(SettingsType.BLANK_LINES_SETTINGS, "Blank Lines");
  }

  /** The choices of the standard options that hold one of a few constants: their texts and their values. */
  private static final Object[] BRACE_STYLES = {new String[]{"End of line", "Next line if wrapped", "Next line", "Next line shifted", "Next line, each shifted"},
    new int[]{CommonCodeStyleSettings.END_OF_LINE, CommonCodeStyleSettings.NEXT_LINE_IF_WRAPPED, CommonCodeStyleSettings.NEXT_LINE,
      CommonCodeStyleSettings.NEXT_LINE_SHIFTED, CommonCodeStyleSettings.NEXT_LINE_SHIFTED2}};
  private static final Object[] BRACE_FORCING = {new String[]{"Do not force", "When multiline", "Always"},
    new int[]{CommonCodeStyleSettings.DO_NOT_FORCE, CommonCodeStyleSettings.FORCE_BRACES_IF_MULTILINE, CommonCodeStyleSettings.FORCE_BRACES_ALWAYS}};

  private final Project myProject;
  private final LanguageCodeStyleSettingsProvider myProvider;
  private final CodeStyleSettings mySettings;
  /** Each shown option: its field, its settings class (null: the common settings), its check box, combo box or field and its choices. */
  private final List<Object[]> myOptions = new ArrayList<Object[]>();
  private IndentOptionsEditor myIndentOptionsEditor;

  public LanguageCodeStylePage(Project project, LanguageCodeStyleSettingsProvider provider) {
    myProject = project;
    myProvider = provider;
    mySettings = CodeStyleSettingsManager.getSettings(project);
  }

  public String getDisplayName() {
    return "Code Style | " + myProvider.getLanguage().getDisplayName();
  }

  public String getHelpTopic() {
    return null;
  }

  public JComponent createComponent() {
    JPanel page = new JPanel();
    page.setLayout(new BoxLayout(page, BoxLayout.Y_AXIS));
    for (Map.Entry<SettingsType, String> tab : TABS.entrySet()) {
      final JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(new JLabel(tab.getValue()));
      if (tab.getKey() == SettingsType.INDENT_SETTINGS) {
        myIndentOptionsEditor = myProvider.getIndentOptionsEditor();
        if (myIndentOptionsEditor instanceof SmartIndentOptionsEditor) panel.add(((SmartIndentOptionsEditor)myIndentOptionsEditor).createPanel());
      }
      else {
        final List<Object[]> options = new ArrayList<Object[]>();
        myProvider.customizeSettings(new CodeStyleSettingsCustomizable() {
          public void showStandardOptions(String... optionNames) {
            for (String name : optionNames) {
              String title = name.charAt(0) + name.substring(1).toLowerCase().replace('_', ' ');
              if (field(CommonCodeStyleSettings.class, name) != null && find(options, name) == null) options.add(new Object[]{name, null, title,
                name.endsWith("BRACE_STYLE") ? BRACE_STYLES : name.endsWith("BRACE_FORCE") ? BRACE_FORCING : null});
            }
          }

          // groupName is ignored here, while the platform shows a custom option under its group.
          public void showCustomOption(Class<? extends CustomCodeStyleSettings> settingsClass, String fieldName, String title, String groupName, Object... choices) {
            options.add(new Object[]{fieldName, settingsClass, title, choices.length == 2 ? choices : null});
          }

          public void renameStandardOption(String fieldName, String newTitle) {
            Object[] option = find(options, fieldName);
            if (option != null) option[2] = newTitle;
          }
        }, tab.getKey());
        for (Object[] option : options) {
          Class<?> type = field(option[1] == null ? CommonCodeStyleSettings.class : (Class<?>)option[1], (String)option[0]).getType();
          if (type == boolean.class) {
            JCheckBox box = new JCheckBox((String)option[2]);
            panel.add(box);
            myOptions.add(new Object[]{option[0], option[1], box});
          }
          else if (option[3] != null) {
            JLabel label = new JLabel(option[2] + ":");
            JComboBox combo = new JComboBox((String[])((Object[])option[3])[0]);
            label.setLabelFor(combo);
            panel.add(label);
            panel.add(combo);
            myOptions.add(new Object[]{option[0], option[1], combo, option[3]});
          }
          else if (type == int.class) {
            JLabel label = new JLabel(option[2] + ":");
            JTextField field = new JTextField(4);
            label.setLabelFor(field);
            panel.add(label);
            panel.add(field);
            myOptions.add(new Object[]{option[0], option[1], field});
          }
        }
      }
      // The sample is plain read-only text here, where the platform shows a highlighted preview
      // that follows the options.
      JTextArea sample = new JTextArea(myProvider.getCodeSample(tab.getKey()));
      sample.setEditable(false);
      panel.add(sample);
      page.add(panel);
    }
    return page;
  }

  private static Object[] find(List<Object[]> options, String name) {
    for (Object[] each : options) {
      if (each[0].equals(name)) return each;
    }
    return null;
  }

  private static Field field(Class<?> settingsClass, String name) {
    try {
      return settingsClass.getField(name);
    }
    catch (NoSuchFieldException e) {
      return null;
    }
  }

  @SuppressWarnings("unchecked")
  private Object settingsOf(Object[] option) {
    return option[1] == null ? mySettings.getCommonSettings(myProvider.getLanguage()) : mySettings.getCustomSettings((Class<CustomCodeStyleSettings>)option[1]);
  }

  /** The option's value as its check box or field holds it. */
  private static Object shown(Object[] option) {
    if (option[2] instanceof JCheckBox) return ((JCheckBox)option[2]).isSelected();
    if (option[2] instanceof JComboBox) return ((int[])((Object[])option[3])[1])[((JComboBox)option[2]).getSelectedIndex()];
    try {
      return Integer.valueOf(((JTextField)option[2]).getText().trim());
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  private CommonCodeStyleSettings.IndentOptions indentOptions() {
    return mySettings.getCommonSettings(myProvider.getLanguage()).getIndentOptions();
  }

  public boolean isModified() {
    for (Object[] option : myOptions) {
      Object shown = shown(option);
      try {
        if (shown != null && !shown.equals(field(settingsOf(option).getClass(), (String)option[0]).get(settingsOf(option)))) return true;
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    return myIndentOptionsEditor instanceof SmartIndentOptionsEditor && ((SmartIndentOptionsEditor)myIndentOptionsEditor).isModified(mySettings, indentOptions());
  }

  public void apply() {
    for (Object[] option : myOptions) {
      Object shown = shown(option);
      try {
        if (shown != null) field(settingsOf(option).getClass(), (String)option[0]).set(settingsOf(option), shown);
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    if (myIndentOptionsEditor instanceof SmartIndentOptionsEditor) ((SmartIndentOptionsEditor)myIndentOptionsEditor).apply(mySettings, indentOptions());
    CodeStyleSettingsManager.saveSettings(myProject);
  }

  public void reset() {
    for (Object[] option : myOptions) {
      try {
        Object value = field(settingsOf(option).getClass(), (String)option[0]).get(settingsOf(option));
        if (option[2] instanceof JCheckBox) ((JCheckBox)option[2]).setSelected((Boolean)value);
        else if (option[2] instanceof JComboBox) {
          int[] values = (int[])((Object[])option[3])[1];
          for (int i = 0; i < values.length; i++) if (values[i] == (Integer)value) ((JComboBox)option[2]).setSelectedIndex(i);
        }
        else ((JTextField)option[2]).setText(String.valueOf(value));
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    if (myIndentOptionsEditor instanceof SmartIndentOptionsEditor) ((SmartIndentOptionsEditor)myIndentOptionsEditor).reset(mySettings, indentOptions());
  }

  public void disposeUIResources() {
  }
}
