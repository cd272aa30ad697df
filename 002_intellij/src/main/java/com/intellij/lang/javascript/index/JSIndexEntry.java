/*
 * Holds one file's index items and moves them to and from storage. Writing first numbers each
 * distinct name and namespace in first-seen order and writes that table as a count, then number
 * and string pairs. It then writes each item as its name number, its namespace number or -1, its
 * kind ordinal and its offset. Reading takes the same fields back in the same order.
 */
package com.intellij.lang.javascript.index;

import com.intellij.util.io.EnumeratorStringDescriptor;

import gnu.trove.TIntObjectHashMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the index keeps of a file: its named declarations. Stored as a table of the names used,
 * then the items, each naming its name and namespace by their number in the table.
 */
public class JSIndexEntry {
  private final List<JSNamedElementIndexItem> myItems;

  public JSIndexEntry(List<JSNamedElementIndexItem> items) {
    // The list is kept, not copied, so items added to it later still belong to this entry;
    // JSSymbolUtil relies on that when it fills the list after building the entry.
    myItems = items;
  }

  public JSIndexEntry(DataInput in, EnumeratorStringDescriptor descriptor) throws IOException {
    TIntObjectHashMap<String> names = new TIntObjectHashMap<String>();
    for (int count = in.readInt(); count > 0; count--) {
      int number = in.readInt();
      names.put(number, descriptor.read(in));
    }
    DeserializationContext context = new DeserializationContext(in, names);
    myItems = new ArrayList<JSNamedElementIndexItem>();
    for (int count = in.readInt(); count > 0; count--) {
      String name = context.readName();
      String namespace = context.readName();
      // Kinds are stored by ordinal, so reordering NamedItemType invalidates stored entries.
      JSNamedElementIndexItem.NamedItemType type = JSNamedElementIndexItem.NamedItemType.values()[in.readInt()];
      myItems.add(new JSNamedElementIndexItem(name, type, namespace == null ? null : new JSNamespace(namespace), in.readInt()));
    }
  }

  public List<JSNamedElementIndexItem> getItems() {
    return Collections.unmodifiableList(myItems);
  }

  public void write(DataOutput out, EnumeratorStringDescriptor descriptor) throws IOException {
    Map<String, Integer> names = new LinkedHashMap<String, Integer>();
    for (JSNamedElementIndexItem item : myItems) {
      number(names, item.getName());
      if (item.getNamespace() != null) number(names, item.getNamespace().getQualifiedName());
    }
    out.writeInt(names.size());
    for (Map.Entry<String, Integer> name : names.entrySet()) {
      out.writeInt(name.getValue());
      descriptor.save(out, name.getKey());
    }
    out.writeInt(myItems.size());
    for (JSNamedElementIndexItem item : myItems) {
      // Example: items f (no namespace) and g (namespace a) give the table f→0, g→1, a→2 and the
      // rows 0,-1 then 1,2, each followed by kind and offset.
      out.writeInt(names.get(item.getName()));
      out.writeInt(item.getNamespace() == null ? -1 : names.get(item.getNamespace().getQualifiedName()));
      out.writeInt(item.getType().ordinal());
      out.writeInt(item.getOffset());
    }
  }

  private static void number(Map<String, Integer> names, String name) {
    if (!names.containsKey(name)) names.put(name, names.size());
  }
}
