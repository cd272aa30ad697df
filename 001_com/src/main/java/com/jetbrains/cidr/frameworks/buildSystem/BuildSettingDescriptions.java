/*
 * Parses a strings file, read from disk or given as text, into category descriptions and
 * per-setting descriptions. StringsParser turns the text into key/value pairs, and each key is
 * matched against PATTERN. Category keys go into one map. Name and description keys fill a
 * BuildSettingDescription, and value keys fill a ValueDescription under that setting. Once the
 * constructor finishes, the two maps are only read by the lookup methods.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.jetbrains.cidr.xcode.StringsParser;

import gnu.trove.THashMap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildSettingDescriptions {

  /**
   * Intended keys look like [id]-category, [id]-name, [id]-description, [id]-value-[valueId] or
   * [id]-description-[valueId]. Group 1 is the id, group 2 the kind for the first three forms, and
   * groups 3 and 4 the kind and value id for the last two.
   */
  private static final Pattern PATTERN = Pattern.compile(
    "\\[(.*)\\]-(?:(category||name||description)||(?:(value||description)-\\[(.*)\\]))");
  private THashMap<String, String> myCategoryDescriptions;
  private THashMap<String, BuildSettingDescription> mySettingDescriptions;

  public BuildSettingDescriptions(final @NotNull File file) throws IOException {
    this(loadFile(file));
  }

  private static String loadFile(File file) throws IOException {
    byte[] bytes = FileUtil.loadFileBytes(file);
    // The encoding is guessed from a byte order mark, with UTF-8 used when there is none.
    Charset encoding = CharsetToolkit.guessFromBOM(bytes);
    if (encoding == null) {
      encoding = Charset.forName("UTF-8");
    }
    return new String(bytes, encoding);
  }

  public BuildSettingDescriptions(final @NotNull String text) {
    myCategoryDescriptions = new THashMap<String, String>();
    mySettingDescriptions = new THashMap<String, BuildSettingDescription>();
    // parse lines
    final List<Pair<String, String>> values = StringsParser.parse(text);
    for (Pair<String, String> each : values) {
      final Matcher m = PATTERN.matcher(each.first);
      // Pairs whose key does not match the whole pattern are ignored.
      if (!m.matches()) {
        continue;
      }
      String value = each.second;
      final String id = m.group(1);
      final String type = m.group(2);
      final String valueType = m.group(3);
      final String valueId = m.group(4);
      // Category entries never create a setting description, even when the same id also has
      // setting keys.
      if ("category".equals(type)) {
        myCategoryDescriptions.put(id, value);
      }
      else {
        // One description is created lazily per id and shared by all later keys for that id; a
        // repeated key overwrites the earlier text.
        BuildSettingDescription desc = mySettingDescriptions.get(id);
        if (desc == null) {
          desc = new BuildSettingDescription();
          mySettingDescriptions.put(id, desc);
        }
        // A non-null group 2 means one of the single-part forms; otherwise a value form filled
        // groups 3 and 4.
        if (type != null) {
          if ("name".equals(type)) {
            desc.displayName = value;
          }
          else if ("description".equals(type)) {
            desc.displayDescription = value;
          }
        }
        else if (valueType != null) {
          if (desc.valueSpecs == null) {
            desc.valueSpecs = new LinkedHashMap<String, BuildSettingDescription.ValueDescription>();
          }
          BuildSettingDescription.ValueDescription valueDesc = desc.valueSpecs.get(valueId);
          if (valueDesc == null) {
            valueDesc = new BuildSettingDescription.ValueDescription();
            desc.valueSpecs.put(valueId, valueDesc);
          }
          if ("value".equals(valueType)) {
            valueDesc.displayName = value;
          }
          else if ("description".equals(valueType)) {
            valueDesc.displayDescription = value;
          }
        }
      }
    }
    // Nothing is added after the constructor, so the hash tables are shrunk to fit their final
    // contents.
    mySettingDescriptions.compact();
    myCategoryDescriptions.compact();
  }

  @Nullable
  public BuildSettingDescription getDescription(final @Nullable String buildSetting) {
    // A null name gives null without a lookup.
    return buildSetting == null ? null : mySettingDescriptions.get(buildSetting);
  }

  @Nullable
  public String getCategoryDescription(final @Nullable String category) {
    return category == null ? null : myCategoryDescriptions.get(category);
  }
}
