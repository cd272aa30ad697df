/*
 * Base for Xcode project or file templates: subclasses supply the name, description, platforms,
 * icons, plist population and option iteration, while the static helpers here read platform lists
 * and icons from template files. Supported platforms come from a plist's "Platforms" list or are
 * inherited through its "Ancestors", which are resolved by name in a caller-supplied lookup map.
 * Icons are loaded once on first request and cached as a 16 px and 32 px pair, with gaps filled
 * first from subclass defaults and then from empty icons.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.fileTypes.impl.NativeFileIconProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.Icns;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.AppleSdkManager;

import gnu.trove.THashSet;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XcodeTemplate<OPTIONS_CONSUMER> {

  /**
   * Null until the first icon request; after that both halves are non-null and the pair is reused
   * for the object's lifetime.
   */
  private Pair<Icon, Icon> myIcons;

  @NotNull
  public abstract Set<ApplePlatform> getSupportedPlatforms();

  /**
   * An empty supported set means the template is unrestricted, so every non-null platform passes;
   * only a non-empty set filters.
   */
  public boolean supportsPlatform(@Nullable ApplePlatform platform) {
    if (platform == null) return false;

    final Set<ApplePlatform> platforms = getSupportedPlatforms();
    return platforms.isEmpty() || platforms.contains(platform);
  }

  @NotNull
  protected static Set<ApplePlatform> getSupportedPlatforms(@Nullable final ApplePlatform platform) {
    final Set<ApplePlatform> platforms = platform == null
                                         ? Collections.<ApplePlatform>emptySet()
                                         : Collections.singleton(platform);
    if (platforms == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/templates/XcodeTemplate.getSupportedPlatforms must not return null");
    }
    return platforms;
  }

  /**
   * Reads plist's "Platforms" list when present; otherwise tries each ancestor name in order,
   * recursing into that ancestor's plist, and returns the first non-empty result. Example: no
   * "Platforms" key, Ancestors ["A","B"], A yields nothing, B lists one ID the SDK manager knows,
   * so the result is that one-element set.
   */
  @NotNull
  protected static Set<ApplePlatform> getSupportedPlatforms(@NotNull Map<String, Object> plist,
                                                            @NotNull Map<String, Pair<File, Map<String, Object>>> lookupMap) {
    if (plist == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplate.getSupportedPlatforms must not be null");
    }
    if (lookupMap == null) {
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplate.getSupportedPlatforms must not be null");
    }
    final Object value = plist.get("Platforms");
    // A present list ends the search even when none of its IDs resolve, so ancestors are not
    // consulted and the result can be empty.
    if (value instanceof List) {
      final Set<ApplePlatform> result = new THashSet<ApplePlatform>();
      final AppleSdkManager manager = AppleSdkManager.getInstance();

      for (final Object each : (List<?>)value) {
        if (each instanceof String) {
          // Non-string entries and IDs the SDK manager cannot resolve are dropped without error.
          ContainerUtil.addIfNotNull(result, manager.findPlatformByID((String)each));
        }
      }
      final Set<ApplePlatform> set = Collections.unmodifiableSet(result);
      if (set != null) {
        return set;
      }
    }
    else {
      // no explicit platforms: inherit them from the first ancestor that declares any
      final Object ancestors = plist.get("Ancestors");
      if (ancestors instanceof List) {
        for (final Object each : (List<?>)ancestors) {
          if (each instanceof String) {
            // Ancestor names absent from lookupMap are skipped and the next ancestor is tried.
            final Pair<File, Map<String, Object>> ancestor = lookupMap.get((String)each);
            if (ancestor != null) {
              final Set<ApplePlatform> result = getSupportedPlatforms(ancestor.second, lookupMap);
              if (!result.isEmpty()) {
                final Set<ApplePlatform> set = Collections.unmodifiableSet(result);
                if (set != null) {
                  return set;
                }
                break;
              }
            }
          }
        }
      }
    }
    // Reached when neither the explicit list nor any ancestor produced a platform.
    final Set<ApplePlatform> set = Collections.emptySet();
    if (set == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/templates/XcodeTemplate.getSupportedPlatforms must not return null");
    }
    return set;
  }

  @NotNull
  public abstract String getDisplayName();

  @NotNull
  public abstract String getDescription();

  @Nullable
  public Icon getIcon() {
    // Never null once cached, because missing icons are replaced by empty ones.
    return getCachedSmallAndBigIcons().first;
  }

  @Nullable
  public Icon getBiggerIcon() {
    return getCachedSmallAndBigIcons().second;
  }

  @NotNull
  protected Pair<Icon, Icon> getCachedSmallAndBigIcons() {
    if (myIcons == null) {
      final Pair<Icon, Icon> icons = getSmallAndBigIcons();
      Icon small = icons.first;
      Icon big = icons.second;
      if (small == null || big == null) {
        final Pair<Icon, Icon> icons2 = getDefaultIcons();
        small = small == null ? icons2.first : small;
        big = big == null ? icons2.second : big;
      }
      myIcons = new Pair<Icon, Icon>(small == null ? Icns.Type.ICON_16.getEmptyIcon() : small,
                                     big == null ? Icns.Type.ICON_32.getEmptyIcon() : big);
    }

    final Pair<Icon, Icon> pair = myIcons;
    if (pair == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/templates/XcodeTemplate.getCachedSmallAndBigIcons must not return null");
    }
    return pair;
  }

  @NotNull
  protected abstract Pair<Icon, Icon> getSmallAndBigIcons();

  @NotNull
  protected abstract Pair<Icon, Icon> getDefaultIcons();

  public abstract String populate(@NotNull Map<String, Object> plist, @Nullable final Project project, @NotNull ApplePlatform platform);

  public abstract void iterateOptions(@NotNull OPTIONS_CONSUMER optionsConsumer);

  @NotNull
  protected static Pair<Icon, Icon> readIconsFrom(@NotNull File iconsFile) {
    if (iconsFile == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplate.readIconsFrom must not be null");
    }
    if (iconsFile.exists()) {
      Image image = null;
      // Only the exact extension "tiff" takes the ImageIO path; any other extension goes straight
      // to the icns reader.
      if (FileUtil.pathsEqual("tiff", FileUtil.getExtension(iconsFile.getName()))) {
        image = readTiffImage(iconsFile);
      }
      // Also reached when the TIFF held no non-opaque image, so such a file is then tried as icns.
      if (image == null) {
        try {
          final Icns icons = Icns.read(iconsFile.getPath());
          final Icon icon16 = icons.findIcon(Icns.Type.ICON_16);
          final Icon icon32 = icons.findIcon(Icns.Type.ICON_32);
          // Either entry may be absent from the icns file, so either half can be null here.
          final Pair<Icon, Icon> result = Pair.create(icon16, icon32);
          if (result != null) {
            return result;
          }
        }
        catch (IOException e) {
          // not an icns file: let the toolkit try to load it as a plain image
          image = Toolkit.getDefaultToolkit().getImage(iconsFile.getPath());
        }
      }
      if (image != null) {
        // The same source image is scaled to both icon sizes.
        final Pair<Icon, Icon> result = Pair.create(resize(image, 16), resize(image, 32));
        if (result != null) {
          return result;
        }
      }
    }
    final Pair<Icon, Icon> result = Pair.empty();
    if (result == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/templates/XcodeTemplate.readIconsFrom must not return null");
    }
    return result;
  }

  @Nullable
  protected static Icon getSystemIcon(@Nullable final File file) {
    return NativeFileIconProvider.getNativeIcon(file);
  }

  @NotNull
  private static Icon resize(@NotNull Image image, int size) {
    if (image == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplate.resize must not be null");
    }
    // waits until the image is fully loaded before it is drawn
    new ImageIcon(image);
    final BufferedImage bufferedImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D graphics = bufferedImage.createGraphics();

    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    graphics.drawImage(image, 0, 0, size, size, null);
    graphics.dispose();
    final ImageIcon icon = new ImageIcon(bufferedImage);
    if (icon == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/templates/XcodeTemplate.resize must not return null");
    }
    return icon;
  }

  @Nullable
  private static Image readTiffImage(@NotNull File file) {
    if (file == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplate.readTiffImage must not be null");
    }
    try {
      final ImageInputStream stream = ImageIO.createImageInputStream(file);

      BufferedImage buff = null;

      // picks the first non-opaque image found in the file
      Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix("TIFF");
      while (readers.hasNext()) {
        ImageReader reader = readers.next();

        reader.setInput(stream);
        // With false, getNumImages returns -1 when the count is unknown without scanning, and then
        // this reader contributes no image.
        for (int i = 0; i < reader.getNumImages(false); i++) {
          BufferedImage read = reader.read(i);
          if (read.getColorModel().getTransparency() != Transparency.OPAQUE) {
            buff = read;
            break;
          }
        }
        if (buff != null) {
          return buff;
        }
      }

      return buff;
    }
    catch (IOException ex) {
      return null;
    }
  }

  @Override
  public String toString() {
    // The display name doubles as the text form, so anything that renders templates through
    // toString shows it.
    return getDisplayName();
  }
}
