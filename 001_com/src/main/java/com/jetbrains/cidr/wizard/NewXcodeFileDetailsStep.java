/*
 * Details step of the new-file wizard. It builds a form from a file template's options, adds a
 * group chooser and a targets section, and collects the entries into a value map. Each field is
 * tagged with a client property holding its option id, and iterateComponents walks the tagged
 * children of the single form panel to find focus targets and gather values. The form is rebuilt
 * only when a different non-null template arrives. The default location comes from the given
 * group, then the given file, then the combo's selected group, and last the project or workspace
 * file.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.ide.util.BrowseFilesListener;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PairFunction;
import com.intellij.util.containers.HashMap;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.jetbrains.cidr.actions.XcodeGroupCombo;
import com.jetbrains.cidr.actions.XcodeTargetsFiller;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.templates.XcodeFileTemplate;
import com.jetbrains.cidr.xcode.templates.XcodeTemplate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NewXcodeFileDetailsStep extends NewXcodeDetailsStep<XcodeFileTemplate> {
  protected static final Icon ICON = IconLoader.getIcon("/artwork/newfilewizard.png");

  private final Project myProject;
  private final PBXGroup myGroup;
  private final VirtualFile myFile;

  /**
   * The project, file and group are kept so that createComponent can hand them to the form.
   */
  public NewXcodeFileDetailsStep(Project project, VirtualFile file, PBXGroup group, @NotNull Disposable parent) {
    super(parent);
    myProject = project;
    myFile = file;
    myGroup = group;
  }

  public Icon getIcon() {
    return ICON;
  }

  @NotNull
  @Override
  protected DetailsComponent createComponent() {
    return new FileDetailsComponent(myGroup, myFile, myProject);
  }

  private class FileDetailsComponent extends DetailsComponent {
    /**
     * Client-property key that holds each field's option id; only components carrying it are
     * visited by iterateComponents.
     */
    private static final String KEY = "TEMPLATE_KEY";

    private XcodeTemplate myTemplate;
    private Map<String, JComponent> myComponentsMap = new HashMap<String, JComponent>();
    private VirtualFile myFile;
    private Project myProject;
    private final PBXGroup myGroup;

    public FileDetailsComponent(PBXGroup group,
                                VirtualFile file,
                                Project project) {
      setLayout(new BorderLayout());
      myGroup = group;
      myFile = file;
      myProject = project;
    }

    @Override
    public boolean requestFocusInInvalidField() {
      // A field counts as invalid when it is an enabled text field with empty trimmed text; the
      // same search is used for initial focus.
      final JComponent component = getPreferredFocusedComponent(false);
      if (component != null) {
        // The focus request is queued on the event thread rather than made directly during the
        // check.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            component.requestFocus();
          }
        });
      }
      // True means an invalid field exists, which makes canFinish refuse.
      return component != null;
    }

    @Override
    public JComponent getPreferredFocusedComponent(boolean any) {
      // The one-element array lets the anonymous callback pass its result out.
      final JComponent[] found = {null};
      iterateComponents(new PairFunction<JComponent, String, Boolean>() {
        @Override
        public Boolean fun(JComponent c, String id) {
          if (c instanceof JTextField && c.isEnabled()) {
            // When any is true, the first enabled text field is chosen at once; when it is false,
            // only an empty one stops the walk. With fields "Foo" and "", any=true returns the
            // first and any=false returns the second.
            if (any && found[0] == null) {
              found[0] = c;
              return false;
            }
            if (((JTextField)c).getText().trim().length() == 0) {
              found[0] = c;
              return false;
            }
          }
          // Returning true continues the walk; false stops it.
          return true;
        }
      });
      return found[0];
    }

    @Override
    public Map<String, Object> gatherValues() {
      final HashMap<String, Object> result = new HashMap<String, Object>();
      iterateComponents(new PairFunction<JComponent, String, Boolean>() {
        @Override
        public Boolean fun(JComponent c, String id) {
          // Every tagged component is stored under its id, including the group combo under
          // ___GROUP___.
          result.put(id, getValue(c));
          return true;
        }
      });
      if (getComponentCount() == 1) {
        final Component panel = getComponent(0);
        if (panel instanceof Container) {
          // Targets are read from the same form panel, counting only entries in the SELECTED
          // state.
          result.put("___TARGETS___", XcodeTargetsFiller.gatherTargets((Container)panel, ThreeStateCheckBox.State.SELECTED));
        }
      }
      result.put("___PROJECTNAME___", myProject.getName());
      // The combo's value is a tree node and is replaced here by the group it wraps. This relies
      // on the combo being tagged and having a selection.
      result.put("___GROUP___", ((XcodeGroupCombo.GroupTreeNode)result.get("___GROUP___")).getGroup());
      return result;
    }

    private void iterateComponents(PairFunction<JComponent, String, Boolean> fun) {
      // Only the direct children of the single panel that updateStateIfNeeded adds are visited,
      // not nested components. The walk stops early when fun returns false.
      if (getComponentCount() == 1) {
        Component panel = getComponent(0);
        if (panel instanceof Container) {
          for (Component c : ((Container)panel).getComponents()) {
            if (c instanceof JComponent && ((JComponent)c).getClientProperty(KEY) != null) {
              if (!fun.fun((JComponent)c, (String)((JComponent)c).getClientProperty(KEY))) {
                break;
              }
            }
          }
        }
      }
    }


    @Override
    public void saveValues() {
    }

    @Override
    public void updateStateIfNeeded(@Nullable XcodeFileTemplate template) {
      // Identity check: offering the same template again keeps the current entries instead of
      // rebuilding.
      if (template == null || template == myTemplate) {
        return;
      }
      myTemplate = template;
      // Drops the previous form so that the new panel becomes the only child.
      removeAll();

      XcodeGroupCombo comboBox = new XcodeGroupCombo(myProject);
      comboBox.restoreSelectedGroup(myGroup, myFile == null ? null : myFile.getPath());

      // The path falls back from the given group to the file's directory, then to the combo's
      // selected group.
      String path = null;
      if (myGroup != null) {
        path = myGroup.resolvePath();
      }
      if (path == null) {
        if (myFile != null) {
          // For a plain file its parent folder is used; for example, /p/src/a.m gives /p/src.
          path = myFile.isDirectory() ? myFile.getPath() : myFile.getParent().getPath();
        }
        else {
          final PBXGroup selectedGroup = comboBox.getSelectedGroup();
          if (selectedGroup != null) {
            path = selectedGroup.resolvePath();
          }
        }
      }
      if (path == null) {
        final VirtualFile projectOrWorkspaceFile = XcodeMetaData.getInstance(myProject).getProjectOrWorkspaceFile();
        // This last fallback assumes a project or workspace file is always known.
        assert projectOrWorkspaceFile != null;
        path = projectOrWorkspaceFile.getPath();
      }
      // A final copy so that the anonymous consumer below can read it.
      final String finalPath = path;
      final FormBuilder builder = FormBuilder.createFormBuilder().setAlignLabelOnRight(true);

      XcodeFileTemplate.OptionConsumer consumer = new XcodeFileTemplate.OptionConsumer() {
        @Override
        public void consume(XcodeFileTemplate.OptionConsumer.Type type, String id, final String title, String tooltip, Object value, Object defaultValue, boolean required) {
          // Each option becomes one widget: CHECKBOX makes a check box, CLASS and TEXT make text
          // fields, and COMBO makes a combo box. Other types add nothing.
          switch (type) {
            case CHECKBOX:
              // The default arrives as a string; anything except "true", ignoring case, gives an
              // unchecked box.
              addCheckbox(builder, title, tooltip, id, Boolean.parseBoolean((String)defaultValue));
              break;
            case CLASS:
            case TEXT:
              // The location option gets a folder-browse field filled with the resolved path
              // instead of the template's default.
              if ("___LOCATION___".equals(id)) {
                addPathField(builder, title, tooltip, id, finalPath);
              }
              else {
                addField(builder, title, tooltip, id, (String)defaultValue);
              }
              break;
            case COMBO:
              //noinspection unchecked
              addCombo(builder, title, tooltip, id, (List<String>)value, (String)defaultValue);
              break;
          }
        }
      };
      template.iterateOptions(consumer);
      // Tagging the combo lets iterateComponents and gatherValues find it under ___GROUP___.
      comboBox.putClientProperty(KEY, "___GROUP___");
      builder.addLabeledComponent("Group", comboBox);
      PBXGroup selectedGroup = comboBox.getSelectedGroup();
      // Assumes the combo has a selected group, since its project file drives the targets section.
      PBXProjectFile pbxProjectFile = selectedGroup.getFile();
      XcodeTargetsFiller.createTargetsSection(pbxProjectFile, comboBox, builder, null, true);

      // This panel is the single child that iterateComponents and gatherValues expect.
      add(builder.getPanel(), BorderLayout.CENTER);
    }

    private TextFieldWithBrowseButton addPathField(FormBuilder builder, String title, String tooltip, String identifier, String defaultValue) {
      return addComponent(builder, title, identifier, tooltip, defaultValue, new PairFunction<String, String, TextFieldWithBrowseButton>() {
        @Override
        public TextFieldWithBrowseButton fun(String title, String defaultValue) {
          JTextField textField = new JTextField(defaultValue);
          // The browse button opens a single-folder chooser and writes the chosen folder back into
          // the same text field.
          return new TextFieldWithBrowseButton(textField, new BrowseFilesListener(textField,
                                                                                  "Choose folder",
                                                                                  "Choose folder",
                                                                                  FileChooserDescriptorFactory.createSingleFolderDescriptor()));
        }
      });
    }

    private JComboBox addCombo(FormBuilder builder, String title, String tooltip, String identifier, final List<String> value, final String defaultValue) {
      return addComponent(builder, title, identifier, tooltip, defaultValue, new PairFunction<String, String, JComboBox>() {
        @Override
        public JComboBox fun(String title, String defaultValue) {
          final JComboBox cb = new JComboBox(value.toArray(new String[value.size()]));
          // With no default, the first choice is selected.
          cb.setSelectedItem(defaultValue == null ? cb.getModel().getElementAt(0) : defaultValue);
          return cb;
        }
      });
    }

    private JTextField addField(FormBuilder builder, String title, String tooltip, String identifier, final String defaultValue) {
      return addComponent(builder, title, identifier, tooltip, defaultValue, new PairFunction<String, String, JTextField>() {
        @Override
        public JTextField fun(String title, String defaultValue) {
          return new JTextField(defaultValue);
        }
      });
    }

    private JCheckBox addCheckbox(FormBuilder builder, final String title, String tooltip, String identifier, Boolean defaultValue) {
      // An empty row label is passed because the title is shown on the check box itself.
      return addComponent(builder, "", identifier, tooltip, defaultValue, new PairFunction<String, Boolean, JCheckBox>() {
        @Override
        public JCheckBox fun(String s, Boolean b) {
          return new JCheckBox(title, b);
        }
      });
    }

    /**
     * Shared tail of the add methods: it builds the widget, sets its tooltip, tags it with its id
     * and appends a labeled row. Rows therefore appear in the order the template lists its
     * options.
     */
    private <T extends JComponent, V> T addComponent(FormBuilder b,
                                                     String title,
                                                     String identifier,
                                                     String tooltip,
                                                     V defaultValue,
                                                     PairFunction<String, V, T> fun) {
      T result = fun.fun(title, defaultValue);
      assert result != null;
      result.setToolTipText(tooltip);
      result.putClientProperty(KEY, identifier);
      myComponentsMap.put(identifier, result);
      b.addLabeledComponent(title, result);
      return result;
    }
  }
}
