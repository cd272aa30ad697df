/*
 * Stores property-list data under string keys and reads it back by type: typed getters convert or
 * check each value, and a value of the wrong type raises InvalidSpecException with the key in its
 * message. The Map methods pass straight to the backing map, which is a LinkedHashMap by default
 * or whatever map a producer hands in. Only setAttribute runs the subclass hook isValidAttribute;
 * put and putAll store values without it.
 */
package com.jetbrains.cidr.xcode;

import com.intellij.util.NotNullProducer;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A string-keyed map of property-list values (strings, numbers, booleans, lists and nested
 * dictionaries) with typed accessors. Keys keep their insertion order.
 */
public class Dictionary implements Map<String, Object> {
  /**
   * Backed by Collections.emptyMap, so any write to this shared instance throws
   * UnsupportedOperationException; readers use it as an empty default.
   */
  public static final Dictionary EMPTY_DICTIONARY = new Dictionary(Collections.<String, Object>emptyMap());

  private final Map<String, Object> myMap;

  public Dictionary() {
    this(new LinkedHashMap<String, Object>());
  }

  public Dictionary(@NotNull NotNullProducer<Map<String, Object>> mapProducer) {
    // The produced map becomes the store itself, so its ordering and mutability decide the
    // dictionary's.
    this(mapProducer.produce());
  }

  private Dictionary(@NotNull Map<String, Object> map) {
    myMap = map;
  }

  /**
   * Values a subclass accepts; setAttribute rejects the others.
   */
  protected boolean isValidAttribute(@Nullable Object object) {
    return true;
  }

  public void setAttribute(@NotNull String key, @Nullable Object value) {
    if (!isValidAttribute(value)) {
      throw new IllegalArgumentException("Invalid value of '" + key + "': " + value + " (" + value.getClass() + ")");
    }
    // A null value deletes the key instead of storing null, so containsKey turns false.
    if (value == null) {
      myMap.remove(key);
    }
    else {
      myMap.put(key, value);
    }
  }

  public void setAttributeIfNone(@NotNull String key, @Nullable Object value) {
    // A key already present is left alone, even when the new value is null.
    if (!containsKey(key)) setAttribute(key, value);
  }

  @Nullable
  public <T> T getAttribute(@NotNull String key, @Nullable Class<T> type) {
    return checked(key, get(key), type);
  }

  @Nullable
  public <T> T getAttribute(@NotNull String key, @Nullable Class<T> type, @Nullable T defValue) {
    // The default covers only an absent key; a present value of the wrong type still throws from
    // checked.
    T result = getAttribute(key, type);
    return result == null ? defValue : result;
  }

  @NotNull
  public <T> T getNotNullAttribute(@NotNull String key, @Nullable Class<T> type) {
    return notNull(key, getAttribute(key, type));
  }

  @Nullable
  public String getString(@NotNull String key) {
    return getString(key, null);
  }

  public String getString(@NotNull String key, @Nullable String defValue) {
    Object value = get(key);
    // Any value type is turned into text with no type check: a stored number 3 gives "3".
    return value == null ? defValue : value.toString();
  }

  @NotNull
  public String getNotNullString(@NotNull String key) {
    return notNull(key, getString(key));
  }

  /**
   * Accepts the booleans of the XML format and the YES/NO strings of the text formats; null when
   * the key is absent.
   */
  @Nullable
  public Boolean getBoolean(@NotNull String key) {
    Object value = get(key);
    if (value instanceof Boolean) return (Boolean)value;
    // Any other string is false, not null: "NO", "no" and "1" all give false, while a value of
    // another type, such as a number, gives null.
    if (value instanceof String) return "YES".equalsIgnoreCase((String)value) || "true".equalsIgnoreCase((String)value);
    return null;
  }

  public boolean getBoolean(@NotNull String key, boolean defValue) {
    Boolean value = getBoolean(key);
    return value == null ? defValue : value;
  }

  public int getInteger(@NotNull String key, int defValue) {
    Object value = get(key);
    // Numbers are truncated by intValue, so 4.9 gives 4; a string is trimmed and then parsed, so "
    // 42 " gives 42 while "4.5" falls back to the default.
    if (value instanceof Number) return ((Number)value).intValue();
    if (value instanceof String) {
      try {
        return Integer.parseInt(((String)value).trim());
      }
      catch (NumberFormatException ignored) {
      }
    }
    return defValue;
  }

  public Dictionary getDictionary(@NotNull String key, @Nullable Dictionary defValue) {
    Dictionary result = getAttribute(key, Dictionary.class);
    return result == null ? defValue : result;
  }

  /**
   * The list itself as stored; a null type takes every element, otherwise each element must be of
   * the type.
   */
  public <T> List<T> getAttributeList(@NotNull String key, @Nullable Class<T> type, @Nullable List<T> defValue) {
    List<?> list = getAttribute(key, List.class);
    if (list == null) return defValue;
    for (Object each : list) {
      // Each element is checked, so the first element of another type throws; the list returned is
      // the stored one, so changes to it change the dictionary.
      checked(key, each, type);
    }
    //noinspection unchecked
    return (List<T>)list;
  }

  @Nullable
  public static <T> T checked(@Nullable Object value, @Nullable Class<T> type) {
    return checked(null, value, type);
  }

  /**
   * A value of another type than expected is a spec error, reported with the key it came from.
   */
  @Nullable
  public static <T> T checked(@Nullable String key, @Nullable Object value, @Nullable Class<T> type) {
    // A null value or a null type passes unchecked. For key Type holding Integer 3 and type
    // String, the message reads: Unexpected value of 'Type': 3 (Integer instead of String).
    if (value != null && type != null && !type.isInstance(value)) {
      throw new InvalidSpecException("Unexpected value" + (key == null ? "" : " of '" + key + "'") + ": " + value +
                                     " (" + value.getClass().getSimpleName() + " instead of " + type.getSimpleName() + ")");
    }
    //noinspection unchecked
    return (T)value;
  }

  @NotNull
  public static <T> T notNull(@NotNull String key, @Nullable T value) {
    // InvalidSpecException is thrown here without a throws clause, so it is unchecked;
    // SpecListHelper logs and skips a spec whose factory throws it.
    if (value == null) throw new InvalidSpecException("Attribute '" + key + "' not found");
    return value;
  }

  public int size() { return myMap.size(); }
  public boolean isEmpty() { return myMap.isEmpty(); }
  public boolean containsKey(Object key) { return myMap.containsKey(key); }
  public boolean containsValue(Object value) { return myMap.containsValue(value); }
  public Object get(@NotNull Object key) { return myMap.get(key); }
  public Object put(String key, Object value) { return myMap.put(key, value); }
  public Object remove(Object key) { return myMap.remove(key); }
  public void putAll(@NotNull Map<? extends String, ?> m) { myMap.putAll(m); }
  public void clear() { myMap.clear(); }
  @NotNull public Set<String> keySet() { return myMap.keySet(); }
  @NotNull public Collection<Object> values() { return myMap.values(); }
  @NotNull public Set<Entry<String, Object>> entrySet() { return myMap.entrySet(); }

  @Override
  public boolean equals(Object o) {
    return o instanceof Map && myMap.equals(o);
  }

  @Override
  public int hashCode() {
    return myMap.hashCode();
  }

  @Override
  public String toString() {
    return myMap.toString();
  }
}
