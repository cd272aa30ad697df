/*
 * Builds the details page of a new Xcode project wizard. Each time a different project template is
 * chosen, a form is rebuilt from the template's options, with one Swing control per option, and
 * the values the user typed are carried over between templates. Controls are tagged with client
 * properties holding their option identifier and whether they persist, and are also indexed by
 * identifier in a map; gatherValues, saveOldValues and restoreValues walk those tagged controls. A
 * product name field drives a derived "productPath" location field, checkboxes enable the controls
 * that depend on them, and labels whose default text holds template variables refresh as the
 * referenced text fields change. saveValues pushes persisted values to NewXcodeProjectSettings and
 * remembers the project's parent folder in application properties, which loadValues reads back
 * when the form is created.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.ide.util.BrowseFilesListener;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.PairFunction;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.HashMap;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.cidr.xcode.templates.XcodeProjectTemplate;
import com.jetbrains.cidr.xcode.templates.XcodeTemplate;
import com.jetbrains.cidr.xcode.templates.XcodeTemplateUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NewXcodeProjectDetailsStep extends NewXcodeDetailsStep<XcodeProjectTemplate> {
  protected static final Icon ICON = IconLoader.getIcon("/artwork/newprojectwizard.png");

  protected NewXcodeProjectDetailsStep(@NotNull Disposable disposable) {
    super(disposable);
  }

  public Icon getIcon() {
    return ICON;
  }

  /**
   * Supplies the template-driven form panel defined below as this step's details component.
   */
  @Override
  @NotNull
  protected DetailsComponent createComponent() {
    return new ProjectDetailsComponent();
  }

  /**
   * Form panel that is rebuilt per template and keeps per-identifier values for the session and
   * across sessions.
   */
  private class ProjectDetailsComponent extends DetailsComponent {

    /**
     * Client-property key under which each form control stores its option identifier;
     * iterateComponents visits only controls that carry it.
     */
    private final static String KEY = "TEMPLATE_KEY";
    /**
     * Client-property key on text fields holding the template's empty replacement, which is
     * substituted into synchronized labels when the field is blank.
     */
    private final static String EMPTY_REPLACEMENT = "EMPTY_REPLACEMENT";
    /**
     * Client-property key holding Boolean.TRUE for controls whose values are written to
     * NewXcodeProjectSettings.
     */
    private final static String PERSISTED = "PERSISTED";
    /**
     * Option identifier whose text field also gets the companion location field and path syncing.
     */
    private final static String PRODUCT_NAME = "productName";

    /**
     * Application property key for the folder new projects were last created in; it falls back to
     * the user home.
     */
    private final static String PROJECT_BASE_PATH = "NewXcodeProjectBasePath";

    /**
     * Template the form was last built for; updateStateIfNeeded compares by identity and skips the
     * rebuild when the same instance comes again.
     */
    private XcodeProjectTemplate myCurrentTemplate;

    /**
     * Controls of the current form by identifier, including "productPath"; it is cleared on every
     * rebuild.
     */
    private Map<String, JComponent> myComponentsMap = new HashMap<String, JComponent>();

    /**
     * Last non-empty value per identifier across every template shown in this session, used to
     * refill a rebuilt form; it is seeded from the persisted values.
     */
    private Map<String, Object> mySavedValues = new HashMap<String, Object>();
    /**
     * Values to be written to settings, covering persisted controls only; identifiers of
     * non-persisted controls are removed on save.
     */
    private Map<String, Object> myPersistedValues = new HashMap<String, Object>();

    /**
     * Folder the location is built from, as new File(myBasePath, productName); it is updated when
     * the user edits or browses the location.
     */
    private String myBasePath;

    /**
     * Values are loaded before any template is set, so the first restoreValues can already refill
     * from stored settings.
     */
    private ProjectDetailsComponent() {
      setLayout(new BorderLayout());
      loadValues();
    }

    /**
     * Captures the current values, stores them, then records the project's parent as the next
     * default base. Example: base /work and name Foo give the path /work/Foo, so /work is stored.
     * If the path equals the base itself (an empty name makes new File(base, "") just the base),
     * the base is kept instead of going up a level.
     */
    public void saveValues() {
      saveOldValues();
      NewXcodeProjectSettings.save(myPersistedValues);
      final PropertiesComponent properties = PropertiesComponent.getInstance();
      String projectPath = getProjectPath();
      if (projectPath != null) {
        String parent = myBasePath != null && myBasePath.equals(projectPath) ? myBasePath : new File(projectPath).getParent();
        if (parent != null) {
          properties.setValue(PROJECT_BASE_PATH, parent);
        }
      }
    }

    /**
     * Null when the current template had no productName option, since only that option creates the
     * productPath field.
     */
    @Nullable
    private String getProjectPath() {
      TextFieldWithBrowseButton field = (TextFieldWithBrowseButton)myComponentsMap.get("productPath");
      return field == null ? null : field.getText().trim();
    }

    private void loadValues() {
      myPersistedValues = NewXcodeProjectSettings.load();
      // A separate copy, so session edits to mySavedValues leave the persisted map untouched.
      mySavedValues = new HashMap<String, Object>(myPersistedValues);
      myBasePath = PropertiesComponent.getInstance().getValue(PROJECT_BASE_PATH, SystemProperties.getUserHome());
    }

    /**
     * A null template leaves the form as it is. Old values are captured before the controls are
     * removed. Dependencies and synchronizations are only collected during option iteration and
     * wired afterwards, because a referenced control may come later in the option order.
     * restoreValues runs last, so saved values override template defaults.
     */
    public void updateStateIfNeeded(@Nullable final XcodeProjectTemplate template) {
      if (template == null || myCurrentTemplate == template) {
        return;
      }
      saveOldValues();
      myCurrentTemplate = template;
      myComponentsMap.clear();

      removeAll();

      // Pairs of (dependent identifier, controlling identifier) and of (label identifier, template
      // text).
      final List<Pair<String, String>> dependencies = new ArrayList<Pair<String, String>>();
      final List<Pair<String, String>> synchronization = new ArrayList<Pair<String, String>>();
      FormBuilder formBuilder = FormBuilder.createFormBuilder().setIndent(10).setAlignLabelOnRight(true);

      template.iterateOptions(new XcodeProjectTemplate.OptionConsumer() {
        @Override
        public void consume(@NotNull final Type type,
                            @NotNull final String identifier,
                            @Nullable final String title,
                            @Nullable final Object value,
                            @Nullable final Object defaultValue,
                            @Nullable final List<String> dependsOnIdentifiers,
                            @Nullable final String emptyReplacement,
                            boolean required,
                            boolean notPersisted,
                            @Nullable String tooltip) {
          switch (type) {
            case CHECKBOX:
              addCheckbox(formBuilder, title, identifier, (Boolean)defaultValue, notPersisted, tooltip);
              break;
            case POPUP:
              // For popups, value carries the list of choices and defaultValue the entry to
              // preselect.
              addCombo(formBuilder, title, identifier, (List<String>)value, (String)defaultValue, notPersisted, tooltip);
              break;
            case STATIC:
              addLabel(formBuilder, title, identifier, (String)defaultValue, notPersisted, tooltip);
              break;
            case TEXT:
              final JTextField field =
                addField(formBuilder, title, identifier, (String)defaultValue, notPersisted, tooltip);
              // Kept on the field so that installSynchronization can substitute it when the field
              // is blank.
              field.putClientProperty(EMPTY_REPLACEMENT, emptyReplacement);

              if (PRODUCT_NAME.equals(identifier)) {
                final TextFieldWithBrowseButton textFieldWithBrowseButton =
                  addPathField(formBuilder, "Product Files Location", "productPath", field, myBasePath, true, tooltip);

                // Every edit of the name rewrites the location as the base path plus the trimmed
                // name.
                field.getDocument().addDocumentListener(new DocumentAdapter() {
                  @Override
                  protected void textChanged(DocumentEvent e) {
                    synchronizePath(field, textFieldWithBrowseButton.getTextField());
                  }
                });

                // A direct edit of the location derives a new base: if the last segment equals the
                // trimmed name, the base is its parent, otherwise it is the whole path. For
                // example, /work/Foo with name Foo gives /work, and /work/apps with name Foo gives
                // /work/apps. Text set by synchronizePath ends in the name, so the base stays the
                // same.
                textFieldWithBrowseButton.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
                  @Override
                  protected void textChanged(DocumentEvent e) {
                    String text = textFieldWithBrowseButton.getTextField().getText();
                    if (text.length() == 0) return;
                    final File file = new File(text);
                    myBasePath = file.getName().equals(field.getText().trim()) ? file.getParent() : file.getPath();
                  }
                });
              }
              break;
          }

          if (dependsOnIdentifiers != null) {
            for (String dependency : dependsOnIdentifiers) {
              dependencies.add(Pair.create(identifier, dependency));
            }
          }


          // Any String default containing the variable marker is remembered for
          // installSynchronization, whatever the option type.
          if (defaultValue instanceof String && ((String)defaultValue).contains("___VARIABLE")) {
            synchronization.add(Pair.create(identifier, (String)defaultValue));
          }
        }
      });

      for (Pair<String, String> each : dependencies) {
        installDependency(each.first, each.second);
      }

      for (Pair<String, String> each : synchronization) {
        installSynchronization(each.first, each.second);
      }

      // The form panel is the only child, which iterateComponents relies on.
      add(formBuilder.getPanel(), BorderLayout.NORTH);
      restoreValues();
    }

    // Turns the template value into a format pattern and keeps the label in sync with the referenced text fields.
    private void installSynchronization(final String identifier, final String defaultValue) {
      // Each match's group 1 spans a whole variable reference, which becomes a %s slot, and group
      // 2 is the referenced identifier. For example, text A, reference, B becomes "A%sB", watching
      // that identifier's field when it is a text field.
      final Matcher matcher = XcodeTemplateUtil.VAR.matcher(defaultValue);

      final List<String> watched = new ArrayList<String>();
      // Held in a one-element array so that the updater closure can read the pattern the loop
      // builds afterwards.
      final String[] pattern = new String[1];
      final Runnable updater = new Runnable() {
        @Override
        public void run() {
          // Fills the slots in watched order. Each trimmed text goes through
          // XcodeTemplateUtil.escape with '-'; the flag is false only for bundleIdentifierPrefix.
          // A blank result is replaced by that field's empty replacement.
          final String[] vars = new String[watched.size()];
          for (int i = 0; i < watched.size(); i++) {
            String key = watched.get(i);
            final JTextField textField = (JTextField)myComponentsMap.get(key);
            String s = XcodeTemplateUtil.escape(textField.getText().trim(), '-', !"bundleIdentifierPrefix".equals(key));
            vars[i] = s.length() == 0 ? (String)textField.getClientProperty(EMPTY_REPLACEMENT) : s;
          }
          ((JLabel)myComponentsMap.get(identifier)).setText(String.format(pattern[0], vars));
        }
      };

      final DocumentAdapter listener = new DocumentAdapter() {
        @Override
        protected void textChanged(DocumentEvent e) {
          updater.run();
        }
      };

      StringBuffer sb = new StringBuffer();
      int start = 0;
      // Scanning resumes after the previous reference, and the literal text between references is
      // copied into the pattern unchanged.
      while (matcher.find(start)) {
        String id = matcher.group(2);
        sb.append(defaultValue.substring(start, matcher.start(1)));
        sb.append("%s");

        final JComponent component = myComponentsMap.get(id);
        if (component instanceof JTextField) {
          watched.add(id);
          ((JTextField)component).getDocument().addDocumentListener(listener);
        }
        start = matcher.end(1);
      }
      // Literal text after the last reference.
      if (start < defaultValue.length()) {
        sb.append(defaultValue.substring(start));
      }
      pattern[0] = sb.toString();
      // Runs once at once, so the label shows the current field values before any edit.
      updater.run();
    }

    /**
     * Both identifiers must already be in the form. Only a checkbox controller has an effect: the
     * dependent control takes the enabled state from its selection now and on every change. Other
     * controller types are ignored.
     */
    private void installDependency(@NotNull String dependant, @NotNull String dependsOn) {
      final JComponent c = myComponentsMap.get(dependsOn);
      assert c != null;
      final JComponent d = myComponentsMap.get(dependant);
      assert d != null;

      if (c instanceof JCheckBox) {
        final JCheckBox checkBox = (JCheckBox)c;
        d.setEnabled(checkBox.isSelected());
        checkBox.addChangeListener(new ChangeListener() {
          @Override
          public void stateChanged(ChangeEvent e) {
            d.setEnabled(((JCheckBox)e.getSource()).isSelected());
          }
        });
      }
    }

    // Visits the template-bound components of the form panel until the function returns false.
    private void iterateComponents(final PairFunction<JComponent, String, Boolean> fun) {
      // Only the single panel added by updateStateIfNeeded is inspected, and only its direct
      // children tagged with KEY, so FormBuilder's row labels are skipped. Before the first
      // template the panel has no children and nothing is visited.
      if (getComponentCount() == 1) {
        final Component panel = getComponent(0);
        if (panel instanceof Container) {
          for (Component c : ((Container)panel).getComponents()) {
            if (c instanceof JComponent && ((JComponent)c).getClientProperty(KEY) != null) {
              if (!fun.fun((JComponent)c, (String)((JComponent)c).getClientProperty(KEY))) {
                return;
              }
            }
          }
        }
      }
    }

    /**
     * Looks for the first enabled, blank text field and returns true when there is one. Focus is
     * requested later on the event queue, not right away.
     */
    public boolean requestFocusInInvalidField() {
      final JComponent component = getPreferredFocusedComponent(false);
      if (component != null) {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            component.requestFocus();
          }
        });
      }
      return component != null;
    }

    /**
     * Maps each tagged control's identifier to NewXcodeDetailsStep.getValue, covering productPath
     * and the static labels too.
     */
    @Override
    public Map<String, Object> gatherValues() {
      final HashMap<String, Object> result = new HashMap<String, Object>();

      iterateComponents(new PairFunction<JComponent, String, Boolean>() {
        @Override
        public Boolean fun(JComponent c, String id) {
          result.put(id, NewXcodeDetailsStep.getValue(c));
          return true;
        }
      });

      return result;
    }

    /**
     * classPrefix is never chosen. With anyway set, the first enabled text field wins; otherwise
     * the first enabled text field whose trimmed text is empty wins. Null when nothing matches.
     */
    @Override
    public JComponent getPreferredFocusedComponent(boolean anyway) {
      final JComponent[] focused = new JComponent[]{null};

      iterateComponents(new PairFunction<JComponent, String, Boolean>() {
        @Override
        public Boolean fun(JComponent c, String id) {
          if ("classPrefix".equals(id)) {
            return true;
          }

          if (c instanceof JTextField && c.isEnabled()) {
            if (anyway) {
              if (focused[0] == null) {
                focused[0] = c;
                return false;
              }
            }
            else if (((JTextField)c).getText().trim().length() == 0) {
              focused[0] = c;
              return false;
            }
          }
          return true;
        }
      });

      return focused[0];
    }

    /**
     * The identity check works because addComponent autoboxes the flag, and autoboxing yields the
     * shared Boolean.TRUE instance.
     */
    private boolean isPersisted(@NotNull JComponent c) {
      return c.getClientProperty(PERSISTED) == Boolean.TRUE;
    }

    /**
     * Checkbox states are always recorded, but empty texts and selections never overwrite an
     * earlier value. A field cleared before switching templates therefore comes back with its
     * previous text.
     */
    private void saveOldValues() {
      iterateComponents(new PairFunction<JComponent, String, Boolean>() {
        @Override
        public Boolean fun(JComponent c, String id) {
          if (c instanceof JCheckBox) {
            mySavedValues.put(id, ((JCheckBox)c).isSelected());
            if (isPersisted(c)) {
              myPersistedValues.put(id, ((JCheckBox)c).isSelected());
            }
          }
          else if (c instanceof JTextField) {
            final String text = ((JTextField)c).getText();
            if (text.length() > 0) {
              mySavedValues.put(id, text);
            }
            if (isPersisted(c) && text.length() > 0) {
              myPersistedValues.put(id, text);
            }
          }
          else if (c instanceof JComboBox) {
            String text = (String)((JComboBox)c).getSelectedItem();
            if (text != null && text.length() > 0) {
              mySavedValues.put(id, text);
            }
            if (text != null && isPersisted(c) && text.length() > 0) {
              myPersistedValues.put(id, text);
            }
          }
          // A control that is not persisted drops any stored value for its identifier, even one
          // that an earlier template persisted.
          if (!isPersisted(c)) {
            myPersistedValues.remove(id);
          }

          return true;
        }
      });
    }

    /**
     * Identifiers without a saved value keep the template default. The casts assume an identifier
     * keeps the same control type across templates.
     */
    private void restoreValues() {
      iterateComponents(new PairFunction<JComponent, String, Boolean>() {
        @Override
        public Boolean fun(JComponent c, String id) {
          if (c instanceof JCheckBox) {
            final Boolean b = (Boolean)mySavedValues.get(id);
            if (b != null) {
              ((JCheckBox)c).setSelected(b.booleanValue());
            }
          }
          else if (c instanceof JTextField) {
            final String s = (String)mySavedValues.get(id);
            if (s != null) {
              ((JTextField)c).setText(s);
            }
          }
          else if (c instanceof JComboBox) {
            final String s = (String)mySavedValues.get(id);
            if (s != null) {
              ((JComboBox)c).setSelectedItem(s);
            }
          }
          return true;
        }
      });
    }

    /**
     * Initial text is the current base path. Choosing a folder makes it the base and rebuilds the
     * location with the name, so choosing /work with name Foo shows /work/Foo.
     */
    private TextFieldWithBrowseButton addPathField(FormBuilder builder, String title, String identifier, final JTextField nameField,
                                                   String defaultValue, boolean notPersisted, String tooltip) {
      return addComponent(builder, title, identifier, defaultValue, notPersisted, tooltip,
                          new PairFunction<String, String, TextFieldWithBrowseButton>() {
        @Override
        public TextFieldWithBrowseButton fun(String title, String defaultValue) {
          final JTextField textField = new JTextField(defaultValue);
          return new TextFieldWithBrowseButton(textField, new BrowseFilesListener(textField, "Choose folder",
                                                                                  "Choose folder",
                                                                                  FileChooserDescriptorFactory
                                                                                    .createSingleFolderDescriptor()) {
            @Override
            protected void doSetText(@NotNull String path) {
              super.doSetText(path);
              myBasePath = path;
              synchronizePath(nameField, textField);
            }
          });
        }
      });
    }

    /**
     * dst gets base plus trimmed src text, for example /work and "Foo " give /work/Foo.
     */
    private void synchronizePath(JTextField src, JTextField dst) {
      final String projectName = src.getText().trim();
      dst.setText(new File(myBasePath, projectName).getPath());
    }

    /**
     * Static option shown as gray label text, which synchronized labels later overwrite.
     */
    private JLabel addLabel(FormBuilder builder, String title, String identifier, String defaultValue, boolean notPersisted,
                            String tooltip) {
      return addComponent(builder, title, identifier, defaultValue, notPersisted, tooltip,
                          new PairFunction<String, String, JLabel>() {
                            @Override
                            public JLabel fun(String title, String defaultValue) {
                              final JLabel label = new JLabel(defaultValue);
                              label.setForeground(Color.GRAY);
                              return label;
                            }
                          });
    }

    /**
     * For applicationCategory the template's list is ignored and a fixed category list is used.
     * The default entry is preselected, or the first entry when there is no default.
     */
    private JComboBox addCombo(FormBuilder builder, String title, String identifier, List<String> value, String defaultValue,
                               boolean notPersisted, String tooltip) {
      return addComponent(builder, title, identifier, defaultValue, notPersisted, tooltip, new PairFunction<String, String, JComboBox>() {
        @Override
        public JComboBox fun(String title, String defaultValue) {

          final JComboBox cb;
          if ("applicationCategory".equals(identifier)) {
            cb = new JComboBox<String>(new String[]{"None", "Business", "Developer Tools", "Education", "Entertainment", "Finance", "Games",
              "Games - Action Games", "Games - Adventure Games", "Games - Board Games", "Games - Card Games", "Games - Casino Games",
              "Games - Dice Games", "Games - Educational Games", "Games - Family Games", "Games - Kids Games", "Games - Music Games",
              "Games - Puzzle Games", "Games - Racing Games", "Games - Role Playing Games", "Games - Simulation Games",
              "Games - Sports Games",
              "Games - Strategy Games", "Games - Trivia Games", "Games - Word Games", "Healthcare & Fitness", "Lifestyle", "Medical",
              "Music", "News", "Photography", "Reference", "Social Networking", "Sports", "Travel", "Utilities", "Video", "Weather"});
          }
          else {
            cb = new JComboBox<String>(value.toArray(new String[value.size()]));
          }
          cb.setSelectedItem(defaultValue == null ? cb.getModel().getElementAt(0) : defaultValue);
          return cb;
        }
      });
    }

    private JTextField addField(FormBuilder builder, String title, String identifier, String defaultValue, boolean notPersisted,
                                final String tooltip) {
      return addComponent(builder, title, identifier, defaultValue, notPersisted, tooltip, new PairFunction<String, String, JTextField>() {
        @Override
        public JTextField fun(String title, String defaultValue) {
          return new JTextField(defaultValue);
        }
      });
    }

    /**
     * The title goes on the checkbox itself and the row label stays empty. defaultValue must be
     * non-null because it is unboxed.
     */
    private JCheckBox addCheckbox(FormBuilder builder,
                                  final String title,
                                  String identifier,
                                  final Boolean defaultValue,
                                  boolean notPersisted,
                                  String tooltip) {
      return addComponent(builder, "", identifier, defaultValue, notPersisted, tooltip, new PairFunction<String, Boolean, JCheckBox>() {
        @Override
        public JCheckBox fun(String s, Boolean b) {
          return new JCheckBox(title, b.booleanValue());
        }
      });
    }

    /**
     * Shared registration: builds the control, tags it with its identifier and persistence flag,
     * sets the tooltip and adds a labeled row. The map entry replaces any earlier control with the
     * same identifier.
     */
    private <T extends JComponent, V> T addComponent(final FormBuilder b,
                                                     String title, String identifier, final V defaultValue,
                                                     boolean notPersisted, String tooltip,
                                                     final PairFunction<String, V, T> fun) {
      final T result = fun.fun(title, defaultValue);
      assert result != null;
      result.putClientProperty(KEY, identifier);
      result.putClientProperty(PERSISTED, !notPersisted);
      if (tooltip != null) {
        result.setToolTipText(tooltip);
      }
      myComponentsMap.put(identifier, result);
      b.addLabeledComponent(title, result);
      return result;
    }
  }
}
