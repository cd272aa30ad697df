package com.jetbrains.objc.psi.types;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Core Foundation types that are toll-free bridged to Foundation classes: a value of the one
 * may be used as the other.
 */
public class OCTollFreeBridges {
  private static final Map<String, String> CF_TO_NS = new HashMap<String, String>();
  static {
    // Keys are the Core Foundation typedef names, values the class names without the "*".
    // CFNumberRef and CFBooleanRef both map to NSNumber, so the map cannot be inverted.
    String[][] bridges = {
      {"CFArrayRef", "NSArray"}, {"CFMutableArrayRef", "NSMutableArray"}, {"CFAttributedStringRef", "NSAttributedString"},
      {"CFMutableAttributedStringRef", "NSMutableAttributedString"}, {"CFCalendarRef", "NSCalendar"},
      {"CFCharacterSetRef", "NSCharacterSet"}, {"CFMutableCharacterSetRef", "NSMutableCharacterSet"}, {"CFDataRef", "NSData"},
      {"CFMutableDataRef", "NSMutableData"}, {"CFDateRef", "NSDate"}, {"CFDictionaryRef", "NSDictionary"},
      {"CFMutableDictionaryRef", "NSMutableDictionary"}, {"CFErrorRef", "NSError"}, {"CFLocaleRef", "NSLocale"},
      {"CFNumberRef", "NSNumber"}, {"CFBooleanRef", "NSNumber"}, {"CFReadStreamRef", "NSInputStream"},
      {"CFWriteStreamRef", "NSOutputStream"}, {"CFRunLoopTimerRef", "NSTimer"}, {"CFSetRef", "NSSet"},
      {"CFMutableSetRef", "NSMutableSet"}, {"CFStringRef", "NSString"}, {"CFMutableStringRef", "NSMutableString"},
      {"CFTimeZoneRef", "NSTimeZone"}, {"CFURLRef", "NSURL"}, {"CFNullRef", "NSNull"},
    };
    // A repeated key would overwrite the earlier pair; every key here occurs once.
    for (String[] bridge : bridges) CF_TO_NS.put(bridge[0], bridge[1]);
  }

  private OCTollFreeBridges() {
  }

  /** The Foundation class a Core Foundation type is bridged to, as "NSString" for "CFStringRef"; null for another type. */
  @Nullable
  public static String getNSCounterpart(@NotNull String cfTypeName) {
    // Surrounding spaces are ignored and the match is case-sensitive: " CFStringRef " gives
    // NSString, "const CFStringRef" gives null.
    return CF_TO_NS.get(cfTypeName.trim());
  }
}
