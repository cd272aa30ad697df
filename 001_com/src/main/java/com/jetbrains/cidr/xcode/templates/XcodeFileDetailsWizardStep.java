/*
 * Builds and reads the "file details" page of a new-file wizard whose form is generated from the
 * options of an Xcode file template. The outer step creates one FileDetailsComponent lazily in
 * getComponent and rebuilds its form only when a different template instance arrives. Each
 * generated input is tagged with a client property holding its option identifier, and
 * iterateComponents walks the tagged children of the form panel. gatherValues and the focus search
 * both use that walk, so commit returns identifier-to-value pairs and canFinish blocks on a blank
 * enabled text field.
 */
package com.jetbrains.cidr.xcode.templates;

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
import com.jetbrains.cidr.actions.XcodeGroupCombo;
import com.jetbrains.cidr.actions.XcodeTargetsFiller;
import com.jetbrains.cidr.project.wizard.XcodeStepAdapter;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

public abstract class XcodeFileDetailsWizardStep extends XcodeStepAdapter {
  protected static final Icon ICON = IconLoader.getIcon("/artwork/newfilewizard.png");
  private FileDetailsComponent myComponent;
  private VirtualFile myFile;
  private Project myProject;
  private final PBXGroup myGroup;

  public XcodeFileDetailsWizardStep(PBXGroup group, VirtualFile file, Project project,
                                    Disposable parentDisposable) {
    super(parentDisposable);
    myProject = project;
    myFile = file;
    myGroup = group;
  }

  @Override
  public boolean canFinish() {
    // Relies on getComponent having run first, because myComponent is only created there. A blank
    // enabled text field makes this return false and also schedules focus into that field.
    return !myComponent.requestFocusInInvalidField();
  }

  public Icon getIcon() {
    return ICON;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myComponent.getPreferredFocusedComponent(true);
  }

  protected abstract XcodeTemplate getTemplate();

  /**
   * Keys are option identifiers plus the fixed ___TARGETS___, ___PROJECTNAME___ and ___GROUP___
   * entries added in gatherValues.
   */
  public Map<String, Object> commit() {
    return myComponent.gatherValues();
  }

  public JComponent getComponent() {
    // The panel is created once and reused, so values typed earlier survive as long as the
    // template instance is unchanged.
    if (myComponent == null){
      myComponent = new FileDetailsComponent(myGroup, myFile, myProject);
    }
    // The template must be an XcodeFileTemplate or the cast throws; a null template leaves the
    // current form as it is.
    myComponent.updateStateIfNeeded((XcodeFileTemplate)getTemplate());
    return myComponent;
  }

  /**
   * Plain text fields are trimmed but the browse field text is not; a component of any other type
   * yields null.
   */
  private static Object getValue(JComponent c) {
    Object value = null;
    if (c instanceof JTextField){
        value = ((JTextField)c).getText().trim();
    } else if (c instanceof JCheckBox){
      value = ((JCheckBox)c).isSelected();
    } else if (c instanceof JComboBox){
      value = ((JComboBox)c).getSelectedItem();
    } else if (c instanceof TextFieldWithBrowseButton){
      value = ((TextFieldWithBrowseButton)c).getText();
    } else if (c instanceof JLabel){
      value = ((JLabel)c).getText();
    }
    return value;
  }

  private static class FileDetailsComponent extends JPanel {
    /**
     * Client property key whose value is the option identifier; only components carrying it are
     * visited by iterateComponents.
     */
    private static final String KEY = "TEMPLATE_KEY";
    private XcodeTemplate myTemplate;
    /**
     * Filled by addComponent, one entry per identifier, with later entries for the same identifier
     * replacing earlier ones.
     */
    private Map<String, JComponent> myComponentsMap = new HashMap<String, JComponent>();
    private VirtualFile myFile;
    private Project myProject;
    private final PBXGroup myGroup;

    public FileDetailsComponent(PBXGroup group, VirtualFile file, Project project){
      setLayout(new BorderLayout());
      myGroup = group;
      myFile = file;
      myProject = project;
    }

    /**
     * With any true, the first enabled JTextField is returned. With false, only one whose trimmed
     * text is empty qualifies: fields Name="" and Prefix="AB" give Name either way, while Name="X"
     * and Prefix="" give Name for true and Prefix for false. A TextFieldWithBrowseButton is not a
     * JTextField, so the location field is never returned.
     */
    public JComponent getPreferredFocusedComponent(final boolean any){
      final JComponent[] found = {null};
      iterateComponents(new PairFunction<JComponent, String, Boolean>() {
        public Boolean fun(final JComponent c, final String id) {
          if (c instanceof JTextField && c.isEnabled()) {
            if (any && found[0] == null){
              found[0] = c;
              return false;
            }
            final JTextField textField = (JTextField)c;
            if (textField.getText().trim().length() == 0) {
              found[0] = c;
              return false;
            }
          }
          return true;
        }
      });
      return found[0];
    }

    public Map<String, Object> gatherValues(){
      final HashMap<String, Object> result = new HashMap<String, Object>();
      iterateComponents(new PairFunction<JComponent, String, Boolean>() {
        public Boolean fun(JComponent c, String id) {
          result.put(id, getValue(c));
          return true;
        }
      });

      // The form panel is added in updateStateIfNeeded as this panel's only child; the targets
      // section is read back from it.
      if (getComponentCount() == 1){
        Component panel = getComponent(0);
        if (panel instanceof Container){
          result.put("___TARGETS___", XcodeTargetsFiller.gatherTargets((Container)panel));
        }
      }
      result.put("___PROJECTNAME___", myProject.getName());
      // The combo's selected item is a GroupTreeNode and is replaced here by its PBXGroup, so this
      // relies on the combo holding a selection.
      result.put("___GROUP___", ((XcodeGroupCombo.GroupTreeNode)result.get("___GROUP___")).getGroup());
      return result;
    }

    /**
     * Visits only the direct children of the single form panel, in layout order, and stops as soon
     * as the callback returns false.
     */
    private void iterateComponents(PairFunction<JComponent, String, Boolean> fun){
      if (getComponentCount() == 1){
        Component panel = getComponent(0);
        if (panel instanceof Container){
          Component[] components = ((Container)panel).getComponents();
          for (Component c : components){
            if (c instanceof JComponent && ((JComponent)c).getClientProperty(KEY) != null){
              if (!fun.fun((JComponent) c, (String)((JComponent)c).getClientProperty(KEY))){
                return;
              }
            }
          }
        }
      }
    }

    public void updateStateIfNeeded(@Nullable XcodeFileTemplate template) { // on step activation
      // Compares by identity, so revisiting the step with the same template keeps the user's
      // entries instead of rebuilding.
      if (template == null || template == myTemplate){
        return;
      }

      myTemplate = template;
      // Drops the previous form before a new one is built for the new template.
      removeAll();
      final XcodeGroupCombo comboBox = new XcodeGroupCombo(myProject);
      comboBox.restoreSelectedGroup(myGroup, myFile == null ? null : myFile.getPath());

      // The default location is tried in this order: the given group's resolved path; else the
      // file itself if it is a directory, or its parent; else the path of the combo's selected
      // group; else the project or workspace file's path. For example, a file /p/src/a.m with no
      // group gives /p/src.
      String path = null;
      if (myGroup != null){
        path = myGroup.resolvePath();
      }
      if (path == null) {
        if (myFile != null){
          path = myFile.isDirectory() ? myFile.getPath() : myFile.getParent().getPath();
        }
        else {
          PBXGroup selectedGroup = comboBox.getSelectedGroup();
          if (selectedGroup != null){
            path = selectedGroup.resolvePath();
          }
        }
      }
      if (path == null){
        final VirtualFile directory = XcodeMetaData.getInstance(myProject).getProjectOrWorkspaceFile();
        assert directory != null;
        path = directory.getPath();
      }

      // Copied to a final local so the anonymous consumer below can capture it.
      final String finalPath = path;

      final FormBuilder builder = new FormBuilder(false);
      XcodeFileTemplate.OptionConsumer consumer = new XcodeFileTemplate.OptionConsumer() {
        public void consume(Type type, String id, String title, String tooltip, Object value, Object _default, boolean required) {
          switch (type){
            case COMBO:
              addCombo(builder, title, tooltip, id, (List<String>)value, (String)_default);
              break;
            case CHECKBOX:
              addCheckbox(builder, title, tooltip, id, Boolean.parseBoolean((String)_default));
              break;
            case TEXT:
            case CLASS:
              // The ___LOCATION___ option ignores the template default and is preset to the
              // resolved path, with a folder chooser.
              if ("___LOCATION___".equals(id)){
                addPathField(builder, title, tooltip, id, finalPath);
              } else {
                addField(builder, title, tooltip, id, (String)_default);
              }
              break;
          }
        }
      };

      template.iterateOptions(consumer);

      // Tagging the combo lets gatherValues collect it under ___GROUP___, where it is turned into
      // a PBXGroup.
      comboBox.putClientProperty(KEY, "___GROUP___");
      builder.addLabeledComponent("Group", comboBox);

      // The targets section is built from the selected group's project file, so a selection must
      // already exist here.
      PBXGroup selectedGroup = comboBox.getSelectedGroup();
      PBXProjectFile file = selectedGroup.getFile();

      // The targets section is added to the same builder, which lets gatherValues find it inside
      // the form panel through gatherTargets.
      XcodeTargetsFiller.createTargetsSection(file, comboBox, builder, null, true, new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {

        }
      });

      // Must stay the sole child, because iterateComponents and gatherValues only look at
      // getComponent(0) when the count is 1.
      add(builder.getPanel(), BorderLayout.CENTER);
    }

    private TextFieldWithBrowseButton addPathField(final FormBuilder builder, final String title, final String tooltip,
                                                   final String identifier, final String defaultValue){
      return addComponent(builder, title, identifier, tooltip, defaultValue, new PairFunction<String, String, TextFieldWithBrowseButton>(){
        @Override
        public TextFieldWithBrowseButton fun(String title, String defaultValue){
          // The browse listener writes the chosen single folder back into this inner text field.
          final JTextField textField = new JTextField(defaultValue);
          return new TextFieldWithBrowseButton(textField, new BrowseFilesListener(textField, "Choose folder", "Choose folder",
                                                                                     FileChooserDescriptorFactory
                                                                                       .createSingleFolderDescriptor()));
        }
      });
    }

    private JComboBox addCombo(final FormBuilder builder, final String title, String tooltip, final String identifier, final List<String> value, final String defaultValue){
      return addComponent(builder, title, identifier, tooltip, defaultValue, new PairFunction<String, String, JComboBox>(){
        public JComboBox fun(String title, String defaultValue){
          final JComboBox cb = new JComboBox(value.toArray(new String[value.size()]));
          // With no default the first entry is selected, so an empty option list fails here.
          cb.setSelectedItem(defaultValue == null ? cb.getModel().getElementAt(0) : defaultValue);
          return cb;
        }
      });
    }

    private JTextField addField(final FormBuilder builder, final String title, String tooltip, final String identifier, final String defaultValue){
      return addComponent(builder, title, identifier, tooltip, defaultValue, new PairFunction<String, String, JTextField>(){
        public JTextField fun(String title, String defaultValue){
          return new JTextField(defaultValue);
        }
      });
    }

    private JCheckBox addCheckbox(final FormBuilder builder, final String title, String tooltip, final String identifier, Boolean defaultValue){
      // No row label is passed, because the checkbox shows the title as its own text.
      return addComponent(builder, null, identifier, tooltip, defaultValue, new PairFunction<String, Boolean, JCheckBox>(){
        public JCheckBox fun(String s, Boolean b){
          return new JCheckBox(title, b);
        }
      });
    }

    /**
     * Creates the component through the factory, then sets its tooltip, tags it with its
     * identifier, records it and adds it as a labelled row.
     */
    private  <T extends JComponent,V> T addComponent(FormBuilder builder, String title, String identifier, String tooltip, V defaultValue, PairFunction<String, V, T> fun) {
      final T result = fun.fun(title, defaultValue);
      assert result != null;
      result.setToolTipText(tooltip);
      result.putClientProperty(KEY, identifier);
      myComponentsMap.put(identifier, result);
      builder.addLabeledComponent(title, result);
      return result;
    }

    public boolean requestFocusInInvalidField(){
      final JComponent component = getPreferredFocusedComponent(false);
      if (component != null){
        // Focus is requested later on the event thread rather than during the current call.
        SwingUtilities.invokeLater(new Runnable(){
          public void run(){
            component.requestFocus();
          }
        });
      } 
      return component != null;
    }
  }
}
