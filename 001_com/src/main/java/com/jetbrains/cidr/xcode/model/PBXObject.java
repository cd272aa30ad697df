/*
 * Serves as the base for project model objects: an attribute dictionary backed by an RWAMap built
 * with the owning file's RWA checker, plus the owning file and a mutable id. Reads through get
 * return lists as unmodifiable views, so list attributes are changed only by the copy, modify and
 * setAttribute helpers. Attribute values that are ObjectReference instances are resolved into
 * objects by resolveAttribute and resolveAttributeList, while String entries are skipped.
 * removeReferences strips references with given ids from direct values, from lists at any depth
 * and from nested objects. Equality is identity, so attribute changes never alter an object's
 * equality or hash.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.Condition;
import com.intellij.util.NotNullProducer;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.RWAMap;
import com.jetbrains.cidr.xcode.pbxproj.ObjectReference;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.cidr.xcode.pbxproj.PbxWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"hiding", "UnusedDeclaration"})
public class PBXObject extends Dictionary {
  // A null object is compared as a null id, so PbxId.COMPARATOR decides where nulls sort.
  public static final Comparator<PBXObject> ID_COMPARATOR = new Comparator<PBXObject>() {
    public int compare(PBXObject o1, PBXObject o2) {
      return PbxId.COMPARATOR.compare(o1 == null ? null : o1.getId(), o2 == null ? null : o2.getId());
    }
  };

  @NotNull
  private final PBXProjectFile myFile;
  @NotNull
  private volatile PbxId myId = PbxId.NONE;

  public PBXObject(@NotNull final PBXProjectFile file) {
    super(new NotNullProducer<Map<String, Object>>() {
      @NotNull
      public Map<String, Object> produce() {
        return new RWAMap<String, Object>(file.getRWAChecker());
      }
    });
    myFile = file;

    Class<?> clazz = getClass();
    // Only subclasses record their simple class name under "isa". For example, a PBXGroup gets
    // "isa" = "PBXGroup", while a bare PBXObject gets no "isa".
    if (clazz != PBXObject.class) {
      setAttribute("isa", clazz.getSimpleName());
    }
  }

  @Override
  protected boolean isValidAttribute(@Nullable Object object) {
    // Null, strings, references, lists, maps and nested objects are the only attribute values
    // accepted.
    return object == null
        || object instanceof String || object instanceof ObjectReference || object instanceof List || object instanceof PBXObject
        || object instanceof Map;
  }

  @NotNull
  public PBXProjectFile getFile() {
    PBXProjectFile myFile = this.myFile;
    assert myFile != null;
    return myFile;
  }

  @Nullable
  public String getKind() {
    return getAttribute("isa", String.class);
  }

  @NotNull
  public PbxId getId() {
    PbxId myId = this.myId;
    assert myId != null;
    return myId;
  }

  public void setId(@NotNull PbxId id) {
    myId = id;
  }

  @Nullable
  public String getComment() {
    // Falls back to the "isa" value. For example, a group without a "name" attribute yields
    // "PBXGroup".
    String result = getString("name", null);
    if (result == null) {
      result = getString("isa", null);
    }
    return result;
  }

  @NotNull
  public ObjectReference createReference() {
    final ObjectReference objectReference = new ObjectReference(myId, myFile);
    assert objectReference != null;
    return objectReference;
  }

  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitObject(this);
  }

  /** An object of the project is equal only to itself, so it stays a key of the file's maps while its attributes change. */
  @Override
  public boolean equals(Object o) {
    return this == o;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(this);
  }

  @Nullable
  public PBXObject getUserExtension() {
    // The extension is looked up in the owning file's user file, keyed by this object.
    return myFile.getUserFile().findExtensionFor(this);
  }

  @Override
  @Nullable
  public Object get(@NotNull Object key) {
    Object result = super.get(key);
    // Stored lists are wrapped so callers cannot change them in place; changes must be stored back
    // through setAttribute.
    if (result instanceof List) {
      return Collections.unmodifiableList((List)result);
    }
    return result;
  }

  @NotNull
  public <T> List<T> getAttributeListForModification(@NotNull String key, @Nullable Class<T> type) {
    List<T> attributeListForModification = getAttributeListForModification(key, type, new ArrayList<T>());
    assert attributeListForModification != null;
    return attributeListForModification;
  }

  public <T> List<T> getAttributeListForModification(@NotNull String key, @Nullable Class<T> type, @Nullable List<T> defValue) {
    List<T> result = getAttributeList(key, type, null);
    // Returns a copy, so edits never touch the stored list. When the attribute is absent, defValue
    // is returned as is; the two-argument form passes a new empty list, so its result is never
    // null.
    return result == null ? defValue : new ArrayList<T>(result);
  }

  public <T> void addToAttributeList(@NotNull String arrayAttribute, @NotNull T item) {
    addAllToAttributeList(arrayAttribute, Collections.singleton(item));
  }

  public <T> void addAllToAttributeList(@NotNull String arrayAttribute, @NotNull Collection<T> items) {
    List<Object> list = getAttributeListForModification(arrayAttribute, null);
    list.addAll(items);
    setAttribute(arrayAttribute, list);
  }

  public <T> void removeFromAttributeList(@NotNull String arrayAttribute, @NotNull T item) {
    removeAllFromAttributeList(arrayAttribute, Collections.singleton(item));
  }

  public <T> void removeAllFromAttributeList(@NotNull String arrayAttribute, @NotNull Collection<T> items) {
    List<? super T> list = getAttributeListForModification(arrayAttribute, null, null);
    // The null default means an absent attribute ends the call without creating an empty list
    // attribute.
    if (list == null) return;

    list.removeAll(items);
    setAttribute(arrayAttribute, list);
  }

  public <T> void removeFromAttributeList(@NotNull String arrayAttribute, @Nullable Class<T> type, @NotNull Condition<T> condition) {
    List<T> list = getAttributeListForModification(arrayAttribute, null, null);
    if (list == null) return;

    boolean changed = false;
    for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
      T each = it.next();
      // A null type accepts every element; otherwise only instances of type are offered to the
      // condition.
      if ((type == null || type.isInstance(each)) && condition.value(each)) {
        it.remove();
        changed = true;
      }
    }

    // The attribute is written back only when something was removed, so an unchanged list causes
    // no write.
    if (changed) setAttribute(arrayAttribute, list);
  }

  @Nullable
  public <T extends PBXObject> T resolveAttribute(@NotNull String attributeName, @Nullable Class<T> type) {
    Object ref = getAttribute(attributeName, null);
    // A string value resolves to null. Any other value must be an ObjectReference; its resolved
    // object is then checked against type.
    if (ref == null || ref instanceof String) return null;

    return checked(checked(ref, ObjectReference.class).resolveObject(), type);
  }

  @NotNull
  public <T extends PBXObject> T resolveNotNullAttribute(@NotNull String attributeName, @Nullable Class<T> type) {
    PBXObject object = notNull(attributeName, resolveAttribute(attributeName, type));
    assert object != null;
    return (T)object;
  }

  @NotNull
  public <T extends PBXObject> List<T> resolveAttributeList(@NotNull String attributeName, @Nullable Class<T> type) {
    List<Object> refs = getAttributeList(attributeName, null, null);
    if (refs == null) {
      List<T> list = Collections.unmodifiableList(Collections.<T>emptyList());
      assert list != null;
      return list;
    }

    List<T> result = new ArrayList<T>(refs.size());
    for (Object each : refs) {
      // String entries are skipped and null resolutions are dropped, so the result can be shorter
      // than the stored list.
      if (each instanceof String) continue;

      T t = checked(checked(each, ObjectReference.class).resolveObject(), type);
      if (t != null) result.add(t);
    }
    List<T> list = Collections.unmodifiableList(result);
    assert list != null;
    return list;
  }

  public void removeReferences(@NotNull Collection<PbxId> ids) {
    if (ids.isEmpty()) return;

    // Direct references are removed through the entry iterator. A list value is replaced only when
    // a pruned copy comes back, and nested objects are pruned in place.
    for (Iterator<Map.Entry<String, Object>> it = entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<String, Object> eachEntry = it.next();
      Object each = eachEntry.getValue();
      if (each instanceof ObjectReference) {
        if (ids.contains(((ObjectReference)each).getId())) {
          it.remove();
        }
      }
      else if (each instanceof List) {
        List modified = removeReferencesFromList((List)each, ids);
        if (modified != null) {
          eachEntry.setValue(modified);
        }
      }
      else if (each instanceof PBXObject) {
        ((PBXObject)each).removeReferences(ids);
      }
    }
  }

  @Nullable
  private static List removeReferencesFromList(List list, @NotNull Collection<PbxId> ids) {
    ListIterator it = list.listIterator();
    List modified = null;
    while (it.hasNext()) {
      Object each = it.next();
      if (each instanceof ObjectReference) {
        if (ids.contains(((ObjectReference)each).getId())) {
          // Copy on write: the first change copies the list, reopens the iterator on the copy at
          // the current element, and calls next so that remove or set acts on that same element.
          // Example: in [a, b, c] with b matching, previousIndex is 1 after b is returned; the
          // copy's iterator at 1 returns b, remove drops it, and the walk goes on with c, leaving
          // the original list unchanged.
          if (modified == null) {
            modified = new ArrayList(list);
            it = modified.listIterator(it.previousIndex());
            it.next();
          }
          it.remove();
        }
      }
      else if (each instanceof List) {
        // A nested list that changed is replaced by its pruned copy through set, using the same
        // copy-on-write step.
        List removed = removeReferencesFromList((List)each, ids);
        if (removed != null) {
          if (modified == null) {
            modified = new ArrayList(list);
            it = modified.listIterator(it.previousIndex());
            it.next();
          }
          it.set(removed);
        }
      }
      else if (each instanceof PBXObject) {
        ((PBXObject)each).removeReferences(ids);
      }
    }
    // Null means nothing in this list or its nested lists changed.
    return modified;
  }

  public String toString() {
    return getDebugString();
  }

  @NotNull
  public String getDebugString() {
    // The debug text is this object written out by PbxWriter, and toString returns the same text.
    final PbxWriter w = new PbxWriter();
    w.writeObject(this, true);
    String result = w.getResult();
    assert result != null;
    return result;
  }
}
