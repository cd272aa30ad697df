/*
 * Shows a two-pane chooser for Xcode templates. The left list holds categories, and the right list
 * holds the templates of the selected category, plus the description and large icon of the
 * selected template. A category selection reaches the right pane through a consumer callback. The
 * right pane swaps in a cached list model per category and remembers the last selected row of
 * each. The window size and both selected entries are saved under keys that subclasses supply, and
 * they are restored after construction. Left and right arrow keys move focus between the two
 * lists.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.DimensionService;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.Consumer;
import com.intellij.util.NotNullProducer;
import com.intellij.util.containers.HashMap;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.templates.XcodeTemplate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses only provide the two property keys. Callers must invoke storeState themselves, for
 * example when the wizard closes, or nothing is persisted.
 */
public abstract class XcodeTemplateTypeComponent<T extends XcodeTemplate> extends JPanel {
  /**
   * Every subclass shares this key, so they all save and restore one common window size, while
   * their selections stay separate.
   */
  private static final String DIMENSION_KEY = "NewXcodeProjectWizard";

  private CategoriesComponent myCategoriesComponent;
  private TemplatesComponent<T> myTemplatesComponent;

  public XcodeTemplateTypeComponent(@NotNull NotNullProducer<List<CategoryWrapper>> templateProvider) {
    super();
    setLayout(new BorderLayout());

    final Splitter splitter = new Splitter(false);
    // The category list gets 30% of the width, and the templates pane gets the rest.
    splitter.setProportion(.3f);
    // The templates pane must exist before the categories pane is built. Building the categories
    // list selects row 0, which calls the consumer below synchronously, and that dereferences
    // myTemplatesComponent.
    myTemplatesComponent = new TemplatesComponent<T>();
    myCategoriesComponent = new CategoriesComponent(templateProvider.produce(), new Consumer<CategoryWrapper>() {
      public void consume(CategoryWrapper category) {
        myTemplatesComponent.selectCategory(category);
      }
    });
    splitter.setFirstComponent(myCategoriesComponent);
    splitter.setSecondComponent(myTemplatesComponent);
    add(splitter, BorderLayout.CENTER);

    // Both lists are already built at this point. addAction reads getList, which is only set once
    // _buildList has run in each pane's constructor.
    myTemplatesComponent.addAction(KeyEvent.VK_LEFT, new Runnable() {
      public void run() {
        myCategoriesComponent.getList().requestFocus();
      }
    });
    myCategoriesComponent.addAction(KeyEvent.VK_RIGHT, new Runnable() {
      public void run() {
        myTemplatesComponent.getList().requestFocus();
      }
    });

    restoreState();
  }

  /**
   * Each selection is saved as the item's store value, or null when the selection is not a
   * CellWrapper. A null entry later makes restoreSelection fall back to its default index.
   */
  public void storeState() {
    DimensionService.getInstance().setSize(DIMENSION_KEY, getSize());
    PropertiesComponent properties = PropertiesComponent.getInstance();
    properties.setValue(getLeftStateKey(), myCategoriesComponent.getSelectedItemString());
    properties.setValue(getRightStateKey(), myTemplatesComponent.getSelectedItemString());
  }

  @NotNull
  protected abstract String getLeftStateKey();

  @NotNull
  protected abstract String getRightStateKey();

  /**
   * A size saved earlier wins, and otherwise the panel asks for 600x400. Selections are restored
   * on a later event-queue pass, after the constructor and the current event finish.
   */
  private void restoreState() {
    Dimension d = DimensionService.getInstance().getSize(DIMENSION_KEY);
    setPreferredSize(d == null ? new Dimension(600, 400) : d);

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        PropertiesComponent properties = PropertiesComponent.getInstance();
        // Categories are restored first. Their selection change runs the consumer synchronously,
        // because the timer is enabled only afterwards, so the templates list already holds the
        // restored category's model when the template name is looked up. With nothing stored, the
        // category default is row 1 and the template default is row 0.
        myCategoriesComponent.restoreSelection(properties.getValue(getLeftStateKey()), 1);
        myTemplatesComponent.restoreSelection(properties.getValue(getRightStateKey()), 0);
      }
    });
  }

  /**
   * Returns null when the templates list has no selection.
   */
  @Nullable
  public Pair<T, ApplePlatform> getSelectedTemplateAndPlatform() {
    return myTemplatesComponent.getSelectedTemplateAndPlatform();
  }

  public JComponent getTemplatesComponent() {
    return myTemplatesComponent.getList();
  }

  /**
   * Holds the list, the key bindings and the persistence helpers shared by both panes. Subclasses
   * supply the list model through buildList and react to selection changes through
   * actionPerformed.
   */
  private static abstract class SomeComponent extends JPanel implements ActionListener {
    /**
     * This is a 200 ms update timer whose listener is this pane's actionPerformed. The constructor
     * makes it fire only once.
     */
    final Timer myUpdateTimer = UIUtil.createNamedTimer("Xcode template update", 200, this);
    /**
     * Stays false until restoreSelection succeeds. Until then, selection changes are handled at
     * once rather than through the timer.
     */
    private boolean myUpdateTimerEnabled = false;

    private MyList myList;

    private SomeComponent() {
      super();
      setLayout(new BorderLayout());
      myUpdateTimer.setRepeats(false);
    }

    /**
     * Subclass constructors must call this before using getList or addAction. The listener is
     * attached before row 0 is selected, so that first selection already reaches actionPerformed.
     */
    protected void _buildList() {
      final MyList l = buildList();

      myList = l;
      l.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      l.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          if (myUpdateTimerEnabled) {
            // Each restart pushes the update back 200 ms. For example, arrowing through five rows
            // in quick succession produces one update, for the final row.
            myUpdateTimer.restart();
          }
          else {
            // A null event is passed, and neither subclass reads the event.
            SomeComponent.this.actionPerformed(null);
          }
        }
      });

      if (l.getModel().getSize() > 0) {
        l.setSelectedIndex(0);
      }
    }

    /**
     * Binds the key with no modifiers while the list has focus. For VK_LEFT the action key becomes
     * "ACTION_37". The runnable is deferred with invokeLater, so it runs after the key event
     * completes.
     */
    public void addAction(int key, final Runnable runnable) {
      final MyList list = getList();
      String actionKey = "ACTION_" + Integer.toString(key);
      list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key, 0), actionKey);
      list.getActionMap().put(actionKey, new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          //noinspection SSBasedInspection
          SwingUtilities.invokeLater(runnable);
        }
      });
    }

    public MyList getList() {
      return myList;
    }

    protected abstract MyList buildList();

    @Nullable
    public String getSelectedItemString() {
      Object value = getList().getSelectedValue();
      if (value instanceof CellWrapper) {
        return ((CellWrapper)value).storeValue();
      }
      return null;
    }

    public void enableTimer() {
      myUpdateTimerEnabled = true;
    }

    /**
     * A stored value selects the first element whose store value matches, so duplicates resolve to
     * the earliest row. If nothing matches, the selection stays unchanged and the timer remains
     * off. A null value selects defaultIndex only when that row exists and is a CellWrapper.
     */
    public void restoreSelection(@Nullable String storeValue, int defaultIndex) {
      final MyList list = getList();
      ListModel model = list.getModel();
      if (storeValue != null) {
        for (int i = 0; i < model.getSize(); i++) {
          Object elementAt = model.getElementAt(i);
          if (elementAt instanceof CellWrapper) {
            final CellWrapper cellWrapper = (CellWrapper)elementAt;
            if (storeValue.equals(cellWrapper.storeValue())) {
              list.setSelectedIndex(i);
              enableTimer();
              return;
            }
          }
        }
      }
      else {
        if (model.getSize() > defaultIndex) {
          Object elementAt = model.getElementAt(defaultIndex);
          if (elementAt instanceof CellWrapper) {
            list.setSelectedIndex(defaultIndex);
            enableTimer();
          }
        }
      }
    }
  }

  /**
   * Wraps one list row. The display string is what the renderer shows. The store value is what is
   * persisted and matched on restore. The separator flag switches the renderer to bold header
   * styling.
   */
  public static abstract class CellWrapper<T> {
    private final boolean mySeparator;
    @NotNull private final String myDisplayString;
    @NotNull private final String myStoreValue;

    public CellWrapper(@NotNull String displayString, @NotNull String storeValue, boolean separator) {
      myDisplayString = displayString;
      myStoreValue = storeValue;
      mySeparator = separator;
    }

    public boolean isSeparator() {
      return mySeparator;
    }

    /**
     * Rows have no icon by default. Only TemplateWrapper overrides this.
     */
    @Nullable
    public Icon getIcon() {
      return null;
    }

    @NotNull
    public String getDisplayString() {
      String myDisplayString = this.myDisplayString;
      if (myDisplayString == null) {
        throw new IllegalStateException("@NotNull method com/jetbrains/cidr/wizard/XcodeTemplateTypeComponent$CellWrapper.getDisplayString must not return null");
      }
      return myDisplayString;
    }

    @NotNull
    public String storeValue() {
      String myStoreValue = this.myStoreValue;
      if (myStoreValue == null) {
        throw new IllegalStateException("@NotNull method com/jetbrains/cidr/wizard/XcodeTemplateTypeComponent$CellWrapper.storeValue must not return null");
      }
      return myStoreValue;
    }
  }

  /**
   * The isPlatform argument becomes the separator flag, so platform entries render as header rows.
   * The caller's template list is copied, so sorting leaves it untouched.
   */
  public static class CategoryWrapper extends CellWrapper {
    @NotNull private final ApplePlatform myPlatform;
    @NotNull private final List<XcodeTemplate> myTemplates;

    public CategoryWrapper(@NotNull String displayString,
                           @NotNull String storeValue,
                           @NotNull ApplePlatform platform,
                           @NotNull List<XcodeTemplate> templates,
                           boolean isPlatform) {
      super(displayString, storeValue, isPlatform);
      myPlatform = platform;
      //noinspection unchecked
      templates = new ArrayList(templates);
      // Sorts by display name with String.compareTo, which is case-sensitive. For example, "Empty"
      // and "App" become "App", "Empty", while "app" would sort after "Zoo".
      Collections.sort(templates, new Comparator<XcodeTemplate>() {
        @Override
        public int compare(XcodeTemplate o1, XcodeTemplate o2) {
          return o1.getDisplayName().compareTo(o2.getDisplayName());
        }
      });
      myTemplates = templates;
    }

    @NotNull
    public ApplePlatform getPlatform() {
      ApplePlatform myPlatform = this.myPlatform;
      if (myPlatform == null) {
        throw new IllegalStateException("@NotNull method com/jetbrains/cidr/wizard/XcodeTemplateTypeComponent$CategoryWrapper.getPlatform must not return null");
      }
      return myPlatform;
    }

    @NotNull
    public List<XcodeTemplate> getTemplates() {
      List myTemplates = this.myTemplates;
      if (myTemplates == null) {
        throw new IllegalStateException("@NotNull method com/jetbrains/cidr/wizard/XcodeTemplateTypeComponent$CategoryWrapper.getTemplates must not return null");
      }
      return myTemplates;
    }
  }

  /**
   * The display name serves as both the label and the store value. Two templates with the same
   * name therefore restore to the first of them.
   */
  public static class TemplateWrapper extends CellWrapper {
    @NotNull private final XcodeTemplate myTemplate;
    @NotNull private final ApplePlatform myPlatform;

    public TemplateWrapper(@NotNull XcodeTemplate template, @NotNull ApplePlatform platform) {
      super(template.getDisplayName(), template.getDisplayName(), false);
      myTemplate = template;
      myPlatform = platform;
    }

    @NotNull
    public XcodeTemplate getTemplate() {
      XcodeTemplate myTemplate = this.myTemplate;
      if (myTemplate == null) {
        throw new IllegalStateException("@NotNull method com/jetbrains/cidr/wizard/XcodeTemplateTypeComponent$TemplateWrapper.getTemplate must not return null");
      }
      return myTemplate;
    }

    @NotNull
    public ApplePlatform getPlatform() {
      ApplePlatform myPlatform = this.myPlatform;
      if (myPlatform == null) {
        throw new IllegalStateException("@NotNull method com/jetbrains/cidr/wizard/XcodeTemplateTypeComponent$TemplateWrapper.getPlatform must not return null");
      }
      return myPlatform;
    }

    @Override
    public Icon getIcon() {
      return myTemplate.getIcon();
    }
  }

  private static class CategoriesComponent extends SomeComponent {
    private List<CategoryWrapper> myCategories;
    private Consumer<CategoryWrapper> myConsumer;

    private CategoriesComponent(@NotNull List<CategoryWrapper> categories,
                                @NotNull Consumer<CategoryWrapper> consumer) {

      super();
      // Both fields are set before _buildList, because buildModel reads myCategories and the
      // initial row selection calls myConsumer.
      this.myConsumer = consumer;
      myCategories = categories;
      _buildList();
      add(new JBScrollPane(getList()));
    }

    protected MyList buildList() {
      return new MyList(buildModel());
    }

    /**
     * Forwards only CategoryWrapper selections, so other selected values never reach the templates
     * pane.
     */
    public void actionPerformed(ActionEvent e) {
      Object value = getList().getSelectedValue();
      if (value instanceof CategoryWrapper) {
        myConsumer.consume((CategoryWrapper)value);
      }
    }

    private ListModel buildModel() {
      DefaultListModel listModel = new DefaultListModel();
      for (CategoryWrapper value : myCategories) {
        listModel.addElement(value);
      }
      return listModel;
    }
  }

  /**
   * The list starts with an empty model, and each category later gets its own model. Neither
   * wrapper class overrides equals or hashCode, so the cache is keyed by the category object
   * itself.
   */
  private static class TemplatesComponent<T> extends SomeComponent {
    /**
     * Maps each category to its list model paired with the row index last selected in it.
     */
    private Map<Object, Pair<DefaultListModel, Integer>> myCache = new HashMap<Object, Pair<DefaultListModel, Integer>>();
    /**
     * The category currently shown, or null before the first selectCategory call.
     */
    private Object myCategory;
    private JEditorPane myTextPane;
    private JLabel myBiggerIconLabel;

    private TemplatesComponent() {
      super();
      setBorder(IdeBorderFactory.createBorder());
      _buildList();
      final JBScrollPane scrollPane = new JBScrollPane(getList());
      scrollPane.setBorder(null);
      add(scrollPane, BorderLayout.CENTER);

      final JPanel outer = new JPanel(new BorderLayout());
      outer.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIUtil.getBorderColor()),
                                                         BorderFactory.createEmptyBorder(10, 10, 10, 10)));

      final JPanel panel = new JPanel(new BorderLayout());
      // wrapText(null) gives an empty body, so the description area starts blank.
      myTextPane = new JEditorPane("text/html", wrapText(null));
      myTextPane.setEditable(false);
      myTextPane.setBackground(UIUtil.getPanelBackground());
      panel.add(myTextPane, BorderLayout.CENTER);

      myBiggerIconLabel = new JLabel();
      final JPanel iconPanel = new JPanel();
      iconPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 10));
      iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.Y_AXIS));
      iconPanel.add(myBiggerIconLabel);
      iconPanel.add(Box.createVerticalGlue());
      panel.add(iconPanel, BorderLayout.WEST);
      outer.add(panel, BorderLayout.CENTER);

      add(outer, BorderLayout.SOUTH);
    }

    /**
     * The description is XML-escaped, so any markup in it is shown as literal text. The CSS font
     * declaration makes the HTML use the small label font.
     */
    private static String wrapText(String text) {
      return String.format("<html>%s<body style=\"font-family: sans-serif;\">%s</body></html>",
                           UIUtil.getCssFontDeclaration(UIUtil.getFont(UIUtil.FontSize.SMALL, UIUtil.getLabelFont())),
                           text == null ? "" : StringUtil.escapeXml(text));
    }

    protected MyList buildList() {
      return new MyList(new DefaultListModel());
    }

    /**
     * Every row this list holds is a TemplateWrapper, so the cast holds. A null selection leaves
     * the old description and icon in place.
     */
    public void actionPerformed(ActionEvent e) {
      TemplateWrapper value = (TemplateWrapper)getList().getSelectedValue();
      if (value != null) {
        XcodeTemplate template = value.getTemplate();
        myTextPane.setText(wrapText(template.getDescription()));
        myBiggerIconLabel.setIcon(template.getBiggerIcon());
        revalidate();
        repaint();
        UIUtil.scrollListToVisibleIfNeeded(getList());
      }
    }

    /**
     * For example, if row 3 is selected in category A and the user switches to B, A's entry
     * records 3. B gets a fresh model at row 0, and returning to A selects row 3 again.
     * Reselecting the category already shown does nothing.
     */
    public void selectCategory(CategoryWrapper category) {
      Pair<DefaultListModel, Integer> pair = myCache.get(category);
      if (pair != null) {
        final MyList list = getList();
        if (list.getModel() == pair.getFirst()) {
          return;
        }
        // This must run before setModel, because storeSelection reads the selected index of the
        // model still being shown.
        storeSelection();
        list.setModel(pair.getFirst());
        // Setting the index fires the selection listener, so the description follows the new row,
        // either at once or through the timer.
        list.setSelectedIndex(pair.getSecond());
        myCategory = category;
        return;
      }
      DefaultListModel model = new DefaultListModel();
      for (XcodeTemplate each : category.getTemplates()) {
        model.addElement(new TemplateWrapper(each, category.getPlatform()));
      }
      storeSelection();
      // A new model is cached with index 0, matching the row selected just below.
      myCache.put(category, Pair.create(model, 0));
      final MyList list = getList();
      list.setModel(model);
      list.setSelectedIndex(0);
      myCategory = category;
    }

    /**
     * Writes the current row index back into the cache entry of the category being left. It does
     * nothing before any category has been shown.
     */
    private void storeSelection() {
      if (myCategory != null) {
        Pair<DefaultListModel, Integer> old = myCache.get(myCategory);
        if (old != null) {
          myCache.put(myCategory, Pair.create(old.getFirst(), getList().getSelectedIndex()));
        }
      }
    }

    @Nullable
    public Pair<T,ApplePlatform> getSelectedTemplateAndPlatform() {
      TemplateWrapper selected = (TemplateWrapper)getList().getSelectedValue();
      // Cast without a check: the caller's T must match the templates that the provider placed in
      // the categories.
      return selected == null ? null : Pair.create((T)selected.getTemplate(), selected.getPlatform());
    }
  }

  private static class MyList extends JBList {
    /**
     * These painters come from the look-and-feel defaults and may be null under other
     * look-and-feels. paintComponent handles that case.
     */
    private static final Border LIST_SELECTION_BACKGROUND_PAINTER = (Border)UIManager.get("List.sourceListSelectionBackgroundPainter");
    private static final Border LIST_FOCUSED_SELECTION_BACKGROUND_PAINTER =
      (Border)UIManager.get("List.sourceListFocusedSelectionBackgroundPainter");

    private MyList(ListModel dataModel) {
      super(dataModel);
      setCellRenderer(new MyListCellRenderer());
      // A value of -1 lets each row take its renderer's height, so header rows with larger padding
      // come out taller than template rows.
      setFixedCellHeight(-1);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * One renderer instance serves every row. The fields hold the state of the row configured
     * last, which paintComponent then reads.
     */
    private static class MyListCellRenderer extends DefaultListCellRenderer {
      private boolean mySelected;
      private boolean myCellHasFocus;
      private boolean myDrawSeparatorBg;
      private boolean myDrawTopLine;

      private MyListCellRenderer() {
        // Not opaque, so the label does not fill over the selection or header background drawn in
        // paintComponent.
        setOpaque(false);
      }

      protected void paintComponent(Graphics g) {
        if (mySelected) {
          // The painters come from the look and feel and may be absent, in which case the plain
          // list selection background is filled instead.
          Border border = myCellHasFocus ? LIST_FOCUSED_SELECTION_BACKGROUND_PAINTER : LIST_SELECTION_BACKGROUND_PAINTER;
          if (border != null) {
            border.paintBorder(this, g, 0, 0, getWidth(), getHeight());
          }
          else {
            g.setColor(UIUtil.getListSelectionBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
          }
        }
        else if (myDrawSeparatorBg) {
          // Separator rows get a header background, with no top line on the first row.
          UIUtil.drawHeader(g, 0, getWidth(), getHeight(), true, myDrawTopLine);
        }
        // Text and icon are painted after the background, so they appear on top of it.
        super.paintComponent(g);
      }

      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        myDrawTopLine = index > 0;

        // Every element of both models is a CellWrapper, so this cast holds for both lists.
        CellWrapper wrapper = (CellWrapper)value;
        final boolean separator = wrapper.isSeparator();

        mySelected = isSelected;
        myCellHasFocus = cellHasFocus;

        setIcon(wrapper.getIcon());
        JComponent c = (JComponent)super.getListCellRendererComponent(list, wrapper.getDisplayString(), index, isSelected, cellHasFocus);
        if (c instanceof JLabel) {
          ((JLabel)c).setIcon(wrapper.getIcon());
        }
        // Foreground is set explicitly from the list's own colors, whatever the superclass chose.
        c.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

        // Separator rows use a bold font with 5/3 padding. Ordinary rows use the plain font with
        // 2/10 padding, which indents them under their header.
        if (separator){
          c.setFont(UIUtil.getListFont().deriveFont(Font.BOLD));
          c.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));
          myDrawSeparatorBg = true;
        }
        else {
          c.setFont(UIUtil.getListFont());
          c.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
          myDrawSeparatorBg = false;
        }

        return c;
      }
    }
  }
}
