/*
 * Represents one named build setting and turns its raw value into useful forms: a string, a
 * boolean, paths, path lists, an SDK or architectures. Each read passes a ResolvingContext,
 * bracketed by start/finish calls for this name, into BuildSettingsProviderImpl, which supplies
 * the raw value and resolves it. Edits are kept locally in mySetUnresolvedValue and take the place
 * of the provider's raw value on reads until reset() is called. isModified() compares that local
 * value with the provider's value. List values are either Java lists or space-separated strings,
 * which splitString breaks apart while honouring quotes and backslash escapes.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.NullableFunction;
import com.intellij.util.SystemProperties;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.frameworks.AppleSdkManager;

import gnu.trove.THashSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildSetting {

  /**
   * Matches four variable reference forms, $(NAME), ${NAME}, $[NAME] and $NAME, and pairs them
   * with a function that returns the captured name, e.g. "${SRCROOT}/inc" gives "SRCROOT" from
   * group 2.
   */
  public static final Pair<Pattern, NullableFunction<Matcher, String>> VARIABLE_PATTERN =
    new Pair<Pattern, NullableFunction<Matcher, String>>(
      Pattern.compile("\\$\\((\\w+)\\)|\\$\\{(\\w+)\\}|\\$\\[(\\w+)\\]|\\$(\\w+)"),
      new NullableFunction<Matcher, String>() {
        public String fun(Matcher m) {
          String name = null;
          // Only one alternative of the pattern can take part in a match, so the loop stops at the
          // single group that is set.
          for (int i = 1; i <= m.groupCount() && name == null; i++) {
            name = m.group(i);
          }
          return name;
        }
      });
  public static final String RECURSIVE_PREFIX = "/**";

  private final
  @NotNull
  String myName;
  private final
  @NotNull
  BuildSettingsProviderImpl myProvider;
  private final
  @Nullable
  String myBaseDir;
  /**
   * Null means no local edit; a Ref holding null means the value was explicitly set to null, which
   * reads differently from "not set".
   */
  private volatile
  @Nullable
  Ref<Object> mySetUnresolvedValue = null;

  public BuildSetting(final @NotNull String name, final @NotNull BuildSettingsProviderImpl provider, final @Nullable String baseDir) {
    myName = name;
    myProvider = provider;
    myBaseDir = baseDir;
  }

  public
  @NotNull
  String getName() {
    return myName;
  }

  public
  @Nullable
  String getString() {
    return getString(new ResolvingContext());
  }

  /**
   * The same context is handed both to the raw lookup and to the provider's resolution, so nested
   * lookups happen while this name is marked as being resolved.
   */
  @Nullable
  String getString(final @NotNull ResolvingContext context) {
    context.startResolving(myName);
    String result = myProvider.resolveValue(myName, getUnresolvedString(context), context);
    context.finishResolving(myName);
    return result;
  }

  public
  @Nullable
  Boolean getBoolean() {
    // Never returns null: a missing value and any text other than exactly "YES", including "yes",
    // give false.
    return "YES".equals(getString());
  }

  public
  @Nullable
  String getAbsolutePath() {
    return getAbsolutePath(myBaseDir);
  }

  public
  @Nullable
  String getAbsolutePath(final @Nullable String baseDir) {
    final File result = getAbsoluteFile(baseDir);
    return result == null ? null : result.getPath();
  }

  public
  @Nullable
  File getAbsoluteFile() {
    return getAbsoluteFile(myBaseDir);
  }

  public
  @Nullable
  File getAbsoluteFile(final @Nullable String baseDir) {
    // Quotes are stripped before the path is mapped, so "\"/a b\"" becomes the file /a b.
    return pathToFile(normalizePath(getString()), baseDir);
  }

  /**
   * A null or blank path gives null; a leading "~" is replaced by the user's home directory
   * ("~/lib" maps to home plus "/lib"); an absolute path is returned as it is; a relative path is
   * resolved against baseDir, or gives null when there is no base directory.
   */
  @Nullable
  private static File pathToFile(final @Nullable String path, final @Nullable String baseDir) {
    if (path == null || StringUtil.isEmptyOrSpaces(path)) {
      return null;
    }

    if (path.startsWith("~")) {
      return new File(SystemProperties.getUserHome(), path.substring(1));
    }

    final File f = new File(path);
    if (f.isAbsolute()) {
      return f;
    }
    else {
      return baseDir == null ? null : new File(baseDir, path).getAbsoluteFile();
    }
  }

  @Nullable
  private static String normalizePath(final @Nullable String path) {
    // Removes every double quote in the string, not only the ones around it.
    return path == null ? null : path.replaceAll("\"", "");
  }

  public
  @NotNull
  List<String> getStringList() {
    final String string = getString();
    final List<String> list = string == null ? Collections.<String>emptyList() : splitString(string);
    assert list != null;
    return list;
  }

  /**
   * Each resolved entry is stripped of quotes and of the recursive suffix and then mapped against
   * myBaseDir. Entries that map to no file, such as relative paths with no base directory, are
   * dropped. The stored entry keeps the original text of the item.
   */
  public
  @NotNull
  List<PathListEntry> getPathList() {
    final List<String> stringList = getStringList();
    final List<PathListEntry> result = new ArrayList<PathListEntry>(stringList.size());
    for (String each : stringList) {
      String path = normalizePath(each);
      if (path == null) continue;
      final Pair<String, Boolean> pair = toPathAndRecursiveFlag(path);
      path = pair.first;
      final File file = pathToFile(path, myBaseDir);
      if (file == null) {
        continue;
      }
      result.add(new PathListEntry(each, file, pair.second));
    }
    return Collections.unmodifiableList(result);
  }

  /**
   * Works on the raw list, so variables stay unresolved and quotes are kept; only the recursive
   * suffix is split off.
   */
  public
  @NotNull
  List<UnresolvedPathListEntry> getUnresolvedPathList() {
    final List<String> stringList = getUnresolvedStringList();
    final List<UnresolvedPathListEntry> result = new ArrayList<UnresolvedPathListEntry>(stringList.size());
    for (final String unresolvedPath : stringList) {
      final Pair<String, Boolean> pair = toPathAndRecursiveFlag(unresolvedPath);
      result.add(new UnresolvedPathListEntry(pair.first, pair.second));
    }
    return Collections.unmodifiableList(result);
  }

  @NotNull
  public static Pair<String, Boolean> toPathAndRecursiveFlag(@NotNull String value) {
    final boolean recursive = value.endsWith(RECURSIVE_PREFIX);
    if (recursive) {
      value = value.substring(0, value.length() - RECURSIVE_PREFIX.length());
    }
    return Pair.create(value, recursive);
  }

  public
  @Nullable
  AppleSdk getSdk() {
    return AppleSdkManager.getInstance().findSdkBySettingValue(getString());
  }

  /**
   * The LinkedHashSet drops any entry equal to an earlier one and keeps the order of first
   * occurrence.
   */
  public
  @NotNull
  List<ArchitectureValue> getArchitectures() {
    final LinkedHashSet<ArchitectureValue> result = new LinkedHashSet<ArchitectureValue>();
    for (final String each : getStringList()) {
      result.add(new ArchitectureValue(each));
    }
    return new ArrayList<ArchitectureValue>(result);
  }

  /**
   * Compares providers by identity.
   */
  public boolean isDefinedIn(@Nullable final BuildSettingValuesProvider source) {
    return getUnresolvedValueSource() == source;
  }

  /**
   * Always asks the provider, so a value set locally through setUnresolvedValue does not change
   * the reported source.
   */
  @Nullable
  public BuildSettingValuesProvider getUnresolvedValueSource() {
    ResolvingContext context = new ResolvingContext();
    context.startGettingValue(myName);
    BuildSettingValuesProvider result = myProvider.getUnresolvedValueAndSource(myName, context).second;
    context.finishGettingValue(myName);
    return result;
  }

  public
  @Nullable
  Object getUnresolvedValue() {
    return getUnresolvedValue(new ResolvingContext());
  }

  @Nullable
  private Object getUnresolvedValue(final ResolvingContext context) {
    return getUnresolvedValue(context, false);
  }

  /**
   * With ignoreModified set, the local edit is bypassed and the provider's own value is read;
   * isModified relies on this.
   */
  @Nullable
  private Object getUnresolvedValue(final ResolvingContext context, final boolean ignoreModified) {
    context.startGettingValue(myName);
    final Object result = ignoreModified || mySetUnresolvedValue == null
                          ? myProvider.getUnresolvedValueAndSource(myName, context).first
                          : mySetUnresolvedValue.get();
    context.finishGettingValue(myName);
    return result;
  }

  public
  @Nullable
  String getUnresolvedString() {
    return getUnresolvedString(new ResolvingContext());
  }

  @Nullable
  private String getUnresolvedString(final @NotNull ResolvingContext context) {
    return convertToString(getUnresolvedValue(context));
  }

  public
  @NotNull
  List<String> getUnresolvedStringList() {
    final List<String> list = convertToList(getUnresolvedValue(new ResolvingContext()));
    assert list != null;
    return list;
  }

  /**
   * If either side is a list, the other side is converted to a list first, so an original of "a b"
   * and an edit of ["a", "b"] compare equal and count as unmodified.
   */
  public boolean isModified() {
    if (mySetUnresolvedValue == null) return false;
    Object original = getUnresolvedValue(new ResolvingContext(), true);
    Object changed = mySetUnresolvedValue.get();
    if (original instanceof List) {
      changed = convertToList(changed);
    }
    else if (changed instanceof List) {
      original = convertToList(original);
    }
    return !Comparing.equal(changed, original);
  }

  public void reset() {
    mySetUnresolvedValue = null;
  }

  public void setUnresolvedValue(final @Nullable Object value) {
    mySetUnresolvedValue = new Ref<Object>(value);
  }

  public void setUnresolvedString(final @Nullable String value) {
    setUnresolvedValue(value);
  }

  /**
   * For these names, a value that is a single string stays a space-joined string when more items
   * are appended, instead of becoming a list.
   */
  private final static Set<String> STRING_BASED_LISTS = new THashSet<String>(Arrays.asList("USER_HEADER_SEARCH_PATHS"));

  public void appendUnresolvedStringList(final @Nullable String value) {
    doAppendStringList(escapeListValue(value, false));
  }

  public void appendUnresolvedPathList(@Nullable String value, boolean recursive) {
    value = escapeListValue(value, true);
    if (value != null && recursive) {
      value = value + RECURSIVE_PREFIX;
    }
    doAppendStringList(value);
  }

  /**
   * Null or blank input gives null, so nothing is appended. A value is wrapped in escaped double
   * quotes when it contains whitespace, or a variable reference if escapeVariables is set, unless
   * it already starts and ends with a double quote: "my dir" becomes "\"my dir\"".
   */
  @Nullable
  private static String escapeListValue(@Nullable String value, final boolean escapeVariables) {
    if (value == null || StringUtil.isEmptyOrSpaces(value)) {
      return null;
    }
    if ((StringUtil.containsWhitespaces(value) ||
         escapeVariables && VARIABLE_PATTERN.first.matcher(value).find()
    ) && !(value.startsWith("\"") && value.endsWith("\""))) {
      value = "\"" + StringUtil.escapeQuotes(value) + "\"";
    }
    return value;
  }

  /**
   * Starts from the current raw value, including any local edit, and always stores a new value
   * instead of changing the old list. Examples: null plus "b" gives "b"; "a" plus "b" gives ["a",
   * "b"]; "a c" plus "b" gives "a c b"; an empty string plus "b" gives "b" after trimming.
   */
  private void doAppendStringList(final @Nullable String value) {
    if (value == null) return;
    final Object object = getUnresolvedValue();
    if (object == null) {
      setUnresolvedValue(value);
    }
    else if (object instanceof List) {
      final List<String> copy = new ArrayList<String>((List<? extends String>)object);
      copy.add(value);
      setUnresolvedValue(copy);
    }
    else if (object instanceof String) {
      List<String> list = splitString((String)object);
      if (list.size() == 1 && !isStringBasedList()) {
        list = new ArrayList<String>(list);
        list.add(value);
        setUnresolvedValue(list);
      }
      else {
        setUnresolvedValue((object + " " + value).trim());
      }
    }
    else {
      setUnresolvedValue((object + " " + value).trim());
    }
  }

  private boolean isStringBasedList() {
    return STRING_BASED_LISTS.contains(myName);
  }

  /**
   * Never returns null: null gives an empty list, a list is wrapped read-only, a string is split,
   * and any other object becomes a one-element list of its toString().
   */
  @Nullable
  private static List<String> convertToList(final @Nullable Object result) {
    if (result == null) {
      return Collections.emptyList();
    }
    else if (result instanceof List) {
      return Collections.unmodifiableList((List<String>)result);
    }
    else if (result instanceof String) {
      return Collections.unmodifiableList(splitString((String)result));
    }
    else {
      return Collections.singletonList(result.toString());
    }
  }

  /**
   * Splits only on spaces that are outside quotes. A backslash is dropped and the character after
   * it is kept literally. Quote characters stay in the token, and ' and " share a single toggle.
   * For example, a "b c" d\ e splits into a, "b c" and d e.
   */
  @NotNull
  private static List<String> splitString(final @NotNull String paths) {
    final ArrayList<String> answer = new ArrayList<String>();
    final StringBuilder builder = new StringBuilder();
    boolean inQuotes = false;
    boolean escaped = false;
    for (int i = 0; i < paths.length(); i++) {
      final char c = paths.charAt(i);
      if (!escaped) {
        if (c == ' ' && !inQuotes) {
          if (builder.length() > 0) {
            answer.add(builder.toString());
            builder.setLength(0);
          }
          continue;
        }
        else if (c == '\\') {
          escaped = true;
          continue;
        }
        else if (c == '"' || c == '\'') {
          inQuotes = !inQuotes;
        }
      }
      else {
        escaped = false;
      }
      builder.append(c);
    }
    if (builder.length() > 0) {
      answer.add(builder.toString());
    }
    assert answer != null;
    return answer;
  }

  /**
   * Joins a collection with single spaces, converting each element in the same way, so ["a", "b"]
   * gives "a b"; null stays null.
   */
  private static String convertToString(final @Nullable Object o) {
    if (o instanceof Collection) {
      return StringUtil.join((Collection<?>)o, new Function<Object, String>() {
        public String fun(final Object o) {
          return convertToString(o);
        }
      }, " ");
    }
    return o == null ? null : o.toString();
  }

  @Override
  public String toString() {
    // Shows the raw value, including any local edit, not the resolved value.
    return myName + "=" + getUnresolvedString();
  }
}
