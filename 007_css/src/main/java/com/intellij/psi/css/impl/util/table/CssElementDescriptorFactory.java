package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.css.CssPropertyDescriptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * The descriptors of the CSS properties, read once from the property table css-properties.txt
 * (one "name: values" line a property). A property with two or more "<@name>" values is a
 * shorthand for those properties.
 */
public class CssElementDescriptorFactory {
  @NonNls private static final String TABLE = "css-properties.txt";
  @NonNls private static final String[] VENDOR_PREFIXES = {"-moz-", "-webkit-", "-o-", "-ms-", "-khtml-", "mso-"};
  private static Map<String, CssPropertyDescriptor> ourDescriptors;

  private CssElementDescriptorFactory() {
  }

  /** Names with a browser maker's prefix, such as "-moz-border-radius". */
  public static boolean isVendorSpecificElement(@NonNls String name) {
    // A name is vendor-specific exactly when stripping a prefix changes it.
    return !withoutVendorPrefix(name).equals(name);
  }

  /** The name without its browser maker's prefix: "linear-gradient(" of "-webkit-linear-gradient(". */
  public static String withoutVendorPrefix(@NonNls String name) {
    // Only the first matching prefix is removed.
    for (String prefix : VENDOR_PREFIXES) {
      if (name.startsWith(prefix)) return name.substring(prefix.length());
    }
    return name;
  }

  /** The descriptor of a property (any case), or null for a property the table does not know. */
  @Nullable
  public static CssPropertyDescriptor getDescriptor(String propertyName) {
    // The name is lower-cased before the lookup, so table names must be written in lower case.
    return getDescriptors().get(propertyName.toLowerCase());
  }

  public static Collection<CssPropertyDescriptor> getAllDescriptors() {
    return getDescriptors().values();
  }

  /**
   * Synchronized so that the table is read once and every thread gets the finished map.
   */
  private static synchronized Map<String, CssPropertyDescriptor> getDescriptors() {
    if (ourDescriptors == null) {
      Map<String, CssPropertyDescriptor> descriptors = new TreeMap<String, CssPropertyDescriptor>();
      InputStream in = CssElementDescriptorFactory.class.getResourceAsStream(TABLE);
      // A missing table fails at once rather than leaving every property unknown.
      if (in == null) throw new IllegalStateException("The CSS property table " + TABLE + " is missing");
      try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
          for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            int colon = line.indexOf(':');
            // Lines starting with "#" and lines without a colon are skipped.
            if (line.startsWith("#") || colon < 0) continue;
            String name = line.substring(0, colon).trim();
            // Values are split on runs of whitespace. A later line with the same name replaces the
            // earlier one. A line with nothing after the colon yields a single empty value.
            descriptors.put(name, parse(name, line.substring(colon + 1).trim().split("\\s+")));
          }
        }
        finally {
          reader.close();
        }
      }
      catch (IOException e) {
        throw new IllegalStateException("Can't read the CSS property table", e);
      }
      // Set only after the whole table has been read, so a failed read leaves it null and the next
      // call tries again.
      ourDescriptors = descriptors;
    }
    return ourDescriptors;
  }

  private static CssPropertyDescriptor parse(String name, String[] values) {
    CssPropertyValueImpl root = new CssPropertyValueImpl(CssTableValue.Type.OR);
    List<String> shorthands = new ArrayList<String>();
    for (String value : values) {
      // "<@" must be tested before "<", because every reference also starts with "<".
      if (value.startsWith("<@")) {
        // This drops the "<@" and the closing ">", so "<@border-color>" gives "border-color".
        String refName = value.substring(2, value.length() - 1);
        CssReferencePropertyValue reference = new CssReferencePropertyValue();
        reference.setRefName(refName);
        root.addChild(reference);
        shorthands.add(refName);
      }
      else if (value.startsWith("<")) {
        // "<length>" gives the kind "length".
        root.addChild(new CssTypedPropertyValue(value.substring(1, value.length() - 1)));
      }
      else {
        // Any other word is taken as a keyword value.
        root.addChild(new CssPropertyValueImpl(value));
      }
    }
    // One reference only borrows another property's values; two or more make a shorthand.
    if (shorthands.size() < 2) shorthands.clear();
    return new CssPropertyDescriptorImpl(name, root, shorthands.toArray(new String[shorthands.size()]));
  }
}
