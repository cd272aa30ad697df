// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The proportions of the splitters under a component, in tree order, kept under a key for the
// rest of the session.
package com.intellij.ide.ui;

import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.ui.SplitterProportionsData;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplitterProportionsDataImpl implements SplitterProportionsData {
  private static final Map<String, List<Float>> ourStored = new HashMap<String, List<Float>>();
  private List<Float> myProportions = new ArrayList<Float>();

  public void saveSplitterProportions(Component root) {
    myProportions.clear();
    for (Splitter each : splitters(root, new ArrayList<Splitter>())) myProportions.add(each.getProportion());
  }

  public void restoreSplitterProportions(Component root) {
    List<Splitter> splitters = splitters(root, new ArrayList<Splitter>());
    for (int i = 0; i < splitters.size() && i < myProportions.size(); i++) splitters.get(i).setProportion(myProportions.get(i));
  }

  public void externalizeToDimensionService(String key) {
    // Kept in memory only; the platform's dimension service saves it with the settings.
    ourStored.put(key, new ArrayList<Float>(myProportions));
  }

  public void externalizeFromDimensionService(String key) {
    List<Float> stored = ourStored.get(key);
    myProportions = stored == null ? new ArrayList<Float>() : new ArrayList<Float>(stored);
  }

  private static List<Splitter> splitters(Component component, List<Splitter> result) {
    if (component instanceof Splitter) result.add((Splitter)component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) splitters(child, result);
    }
    return result;
  }
}
