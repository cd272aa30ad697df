/*
 * Builds the content of the project settings dialog: a sorted list of Xcode projects, a list of
 * the chosen project's targets, and a table of build settings. Selection drives one chain. Picking
 * a project rebuilds the targets list, with a "Shared Settings" entry for the project's own
 * configuration list followed by one entry per target, and selects that first entry. Picking a
 * target entry feeds its configuration list into the table through a BuildSettingsModel. The
 * constructor fills the projects list last and selects a project, which starts the chain, and
 * splitter proportions are saved and restored under a key the caller supplies.
 */
package com.jetbrains.cidr.projectSettings;

import com.intellij.codeInsight.daemon.impl.SeverityRegistrar;
import com.intellij.designer.model.ErrorInfo;
import com.intellij.designer.model.PropertiesContainer;
import com.intellij.designer.propertyTable.PropertyTable;
import com.intellij.ide.ui.SplitterProportionsDataImpl;
import com.intellij.ide.ui.search.SearchUtil;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.ui.SplitterProportionsData;
import com.intellij.openapi.ui.popup.ListItemDescriptor;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.ListSpeedSearch;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.SpeedSearchComparator;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.popup.list.GroupedItemsListRenderer;
import com.intellij.util.Function;
import com.intellij.util.ThrowableRunnable;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCConfigurationList;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectSettingsPanel extends JPanel {
  /**
   * Orders the setting groups in the table. "User-Defined Settings" sorts after every other group,
   * and the rest compare ignoring case, so "linking" comes before "Packaging" and both come before
   * "User-Defined Settings".
   */
  private static final Comparator<String> CATEGORY_COMPARATOR = new Comparator<String>() {
    @Override
    public int compare(final String o1, final String o2) {
      if (Comparing.equal(o1, "User-Defined Settings")) return 1;
      if (Comparing.equal(o2, "User-Defined Settings")) return -1;
      return StringUtil.compare(o1, o2, true);
    }
  };

  private final JBList myProjectsList;
  private final JBList myTargetsList;
  private final PropertyTable mySettingsTable;

  public ProjectSettingsPanel(@NotNull final Project project, @Nullable final PBXProjectFile initialSelection) {
    super(new BorderLayout());

    setPreferredSize(new Dimension(1000, 600));

    myProjectsList = new JBList();
    myTargetsList = new JBList();
    // Edits and restore-default actions run directly; any exception is swallowed and reaches the
    // table only as a false result.
    mySettingsTable = new PropertyTable() {
      @Override
      protected boolean doSetValue(final ThrowableRunnable<Exception> runnable) {
        try {
          runnable.run();
          return true;
        }
        catch (Exception ignore) {
          return false;
        }
      }

      @Override
      protected boolean doRestoreDefault(final ThrowableRunnable<Exception> runnable) {
        try {
          runnable.run();
          return true;
        }
        catch (Exception ignore) {
          return false;
        }
      }

      // No errors are reported for any settings container.
      @Override
      protected List<ErrorInfo> getErrors(@NotNull final PropertiesContainer container) {
        return Collections.emptyList();
      }

      @NotNull
      @Override
      protected TextAttributesKey getErrorAttributes(@NotNull final HighlightSeverity severity) {
        // Maps a severity to the text attributes that the project's severity registrar gives its
        // highlight type.
        return SeverityRegistrar.getInstance(project).getHighlightInfoTypeBySeverity(severity).getAttributesKey();
      }

      @NotNull
      @Override
      protected Comparator<String> getGroupComparator() {
        return CATEGORY_COMPARATOR;
      }
    };

    // Rows are striped, sorted and grouped under a Setting/Value header, and group order comes
    // from CATEGORY_COMPARATOR.
    mySettingsTable.setStriped(true);
    mySettingsTable.setSorted(true);
    mySettingsTable.setShowGroups(true);
    mySettingsTable.setShowColumns(true);
    mySettingsTable.setColumnNames("Setting", "Value");

    myProjectsList.getEmptyText().setText("No projects");
    myTargetsList.getEmptyText().setText("No targets");
    // This text shows whenever updateSettings is given null, including before any target entry is
    // selected.
    mySettingsTable.getEmptyText().setText("No target selected");

    myProjectsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    myTargetsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Speed search matches each list on the same names its renderer displays.
    final ListSpeedSearch projectsListSearch = installSpeedSearch(myProjectsList, new Function<Object, String>() {
      @Override
      public String fun(final Object o) {
        return getDisplayName(((PBXProjectFile)o));
      }
    });

    final ListSpeedSearch targetsListSearch = installSpeedSearch(myTargetsList, new Function<Object, String>() {
      @Override
      public String fun(final Object o) {
        return ((TargetsItem)o).name;
      }
    });

    final JBScrollPane projectsPane = new JBScrollPane(myProjectsList);
    final JBScrollPane targetsPane = new JBScrollPane(myTargetsList);
    projectsPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    targetsPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    // The left pane takes 15% of the width and holds the projects list above the targets list,
    // with the projects getting 40% of its height.
    final Splitter mainSplitter = new Splitter(false, 0.15f);
    final Splitter listsSplitter = new Splitter(true, 0.4f);
    listsSplitter.setFirstComponent(projectsPane);
    listsSplitter.setSecondComponent(targetsPane);

    mainSplitter.setFirstComponent(listsSplitter);
    mainSplitter.setSecondComponent(new JBScrollPane(mySettingsTable));

    add(mainSplitter);

    // Project rows show the project's name and icon, with no tooltip and no group captions.
    setRenderer(myProjectsList, projectsListSearch, new ListItemDescriptor() {
      @Override
      public String getTextFor(final Object value) {
        return value == null ? null : getDisplayName(((PBXProjectFile)value));
      }

      @Override
      public String getTooltipFor(final Object value) {
        return null;
      }

      @Override
      public Icon getIconFor(final Object value) {
        return value == null ? null : ((PBXProjectFile)value).getIcon(8);
      }

      @Override
      public boolean hasSeparatorAboveOf(final Object value) {
        return false;
      }

      @Override
      public String getCaptionAboveOf(final Object value) {
        return null;
      }
    });


    setRenderer(myTargetsList, targetsListSearch, new ListItemDescriptor() {
      @Override
      public String getTextFor(final Object value) {
        return value == null ? null : ((TargetsItem)value).name;
      }

      @Override
      public String getTooltipFor(final Object value) {
        return null;
      }

      @Override
      public Icon getIconFor(final Object value) {
        return value == null ? null : ((TargetsItem)value).icon;
      }

      // A separator is drawn only above an item that carries a caption, which is the first real
      // target, headed "Targets".
      @Override
      public boolean hasSeparatorAboveOf(final Object value) {
        return getCaptionAboveOf(value) != null;
      }

      @Override
      public String getCaptionAboveOf(final Object value) {
        return value == null ? null : ((TargetsItem)value).separator;
      }
    });

    myProjectsList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(final ListSelectionEvent e) {
        // Events fired while the selection is still changing are skipped, so the targets list is
        // rebuilt once per settled selection.
        if (e.getValueIsAdjusting()) return;

        final PBXProjectFile project = (PBXProjectFile)myProjectsList.getSelectedValue();
        // With no project selected, the targets list gets an empty model and shows its "No
        // targets" text.
        if (project == null) {
          myTargetsList.setModel(new DefaultComboBoxModel<String>());
          return;
        }

        final List<PBXTarget> targets = project.getProjectObject().getTargets(null);
        // Capacity is one more than the number of targets, to hold the leading Shared Settings
        // entry.
        final List<TargetsItem> items = new ArrayList<TargetsItem>(targets.size() + 1);
        items.add(new TargetsItem(
          "Shared Settings",
          project.getIcon(8),
          project.getProjectObject().getBuildConfigurationList(),
          null));

        // Only the first target carries the "Targets" caption. For a project with targets A and B,
        // the items are Shared Settings, A (captioned), B.
        boolean first = true;
        for (PBXTarget each : targets) {
          items.add(new TargetsItem(
            getDisplayName(each),
            each.getIcon(),
            each.getBuildConfigurationList(),
            first ? "Targets" : null));
          first = false;
        }

        myTargetsList.setModel(new CollectionListModel<TargetsItem>(items));
        // Selecting index 0 chooses Shared Settings and fires the targets listener, so the table
        // shows the project-level settings at once.
        myTargetsList.setSelectedIndex(0);
      }
    });

    myTargetsList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(final ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;

        final TargetsItem item = (TargetsItem)myTargetsList.getSelectedValue();
        // A cleared selection passes null, which empties the table.
        updateSettings(item == null ? null : item.configurationList);
      }
    });

    // The projects are copied into a new list, so sorting leaves XcodeMetaData's collection
    // untouched.
    final List<PBXProjectFile> projects = new ArrayList<PBXProjectFile>(XcodeMetaData.getInstance(project).getAllProjects());
    Collections.sort(projects, new Comparator<PBXProjectFile>() {
      @Override
      public int compare(final PBXProjectFile o1, final PBXProjectFile o2) {
        // Projects sort by name, ignoring case.
        return StringUtil.compare(getDisplayName(o1), getDisplayName(o2), true);
      }
    });

    myProjectsList.setModel(new CollectionListModel<PBXProjectFile>(projects));

    // With no projects nothing is selected, so the targets list and the table keep their empty
    // texts.
    if (!projects.isEmpty()) {
      final int index = projects.indexOf(initialSelection);
      // A null or unknown initialSelection gives indexOf -1, so the first project is selected. For
      // example, with three projects and the second one passed in, index 1 is selected.
      myProjectsList.setSelectedIndex(index == -1 ? 0 : index);
    }
  }

  private ListSpeedSearch installSpeedSearch(final JBList list, final Function<Object, String> delegate) {
    // After speed search moves the selection, the visible part of the list is repainted so the
    // highlighted matches in every row are redrawn.
    final ListSpeedSearch result = new ListSpeedSearch(list, delegate) {
      @Override
      protected void selectElement(final Object element, final String selectedText) {
        super.selectElement(element, selectedText);
        list.repaint(list.getVisibleRect());
      }
    };
    result.setComparator(new SpeedSearchComparator(false, false));
    return result;
  }

  /**
   * Installs a grouped renderer that replaces each row's plain label text with a
   * SimpleColoredComponent, highlighting the prefix typed into the given speed search.
   */
  private void setRenderer(final JBList list, final ListSpeedSearch targetsListSearch, final ListItemDescriptor descriptor) {
    list.setCellRenderer(
      new GroupedItemsListRenderer(descriptor) {
        private SimpleColoredComponent myText;

        {
          // Group captions are drawn left-aligned rather than centred.
          mySeparatorComponent.setCaptionCentered(false);
        }

        @Override
        protected JComponent createItemComponent() {
          final JComponent result = super.createItemComponent();
          // The colored text component is kept in myText so that customizeComponent can refill it
          // for each row.
          result.add(myText = new SimpleColoredComponent());
          return result;
        }

        @Override
        protected void customizeComponent(final JList list, final Object value, final boolean isSelected) {
          super.customizeComponent(list, value, isSelected);

          // Cleared first because the same myText serves every row; without this, text from
          // earlier rows would pile up.
          myText.clear();
          // Text and colors come from the label the base renderer has just filled, with the parts
          // matching the typed prefix highlighted.
          SearchUtil.appendFragments(
            targetsListSearch.getEnteredPrefix(),
            myTextLabel.getText(), SimpleTextAttributes.STYLE_PLAIN,
            myTextLabel.getForeground(),
            myTextLabel.getBackground(), myText);

          myText.setIcon(myTextLabel.getIcon());
        }
      }
    );
  }

  private static String getDisplayName(@NotNull final PBXProjectFile project) {
    return project.getName();
  }

  private static String getDisplayName(@NotNull final PBXTarget each) {
    return each.getDisplayName();
  }

  /**
   * A null list yields an empty model list. Otherwise a single BuildSettingsModel wraps the list
   * together with this panel, and the table rebuilds from it.
   */
  private void updateSettings(@Nullable final XCConfigurationList list) {
    mySettingsTable.update(
      list == null ? Collections.<BuildSettingsModel>emptyList() : Collections.singletonList(new BuildSettingsModel(this, list)),
      null);
  }

  public JComponent getPreferredFocusedComponent() {
    return mySettingsTable;
  }

  /**
   * Captures the proportions of the splitters inside this panel and stores them in the dimension
   * service under key.
   */
  public void saveLayout(String key) {
    SplitterProportionsData d = new SplitterProportionsDataImpl();
    d.saveSplitterProportions(this);
    d.externalizeToDimensionService(key);
  }

  /**
   * Loads the proportions stored under key and applies them to the splitters; the action calls
   * this before the dialog is shown.
   */
  public void restoreLayout(String key) {
    SplitterProportionsData d = new SplitterProportionsDataImpl();
    d.externalizeFromDimensionService(key);
    d.restoreSplitterProportions(this);
  }

  /**
   * One row of the targets list: a display name, an optional icon, the configuration list whose
   * settings the table shows, and an optional caption drawn above the row.
   */
  private static class TargetsItem {
    @NotNull
    final String name;
    @Nullable
    final Icon icon;
    @NotNull
    final XCConfigurationList configurationList;
    @Nullable
    final String separator;

    private TargetsItem(
      @NotNull final String name,
      @Nullable final Icon icon,
      @NotNull final XCConfigurationList configurationList,
      @Nullable final String separator) {
      this.name = name;
      this.icon = icon;
      this.configurationList = configurationList;
      this.separator = separator;
    }
  }
}
