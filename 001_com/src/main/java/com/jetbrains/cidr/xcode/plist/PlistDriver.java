/*
 * Each subclass reads and writes one property-list format; the File overloads open and close a
 * stream around the stream methods. readAnyFormat peeks at the first six bytes, then hands the
 * same buffered stream, rewound, to the binary or the XML reader, and the Safe variants turn read
 * and parse failures into a logged warning and null.
 */
package com.jetbrains.cidr.xcode.plist;

import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.xcode.InvalidSpecException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes one property-list format. readAnyFormat picks the reader by the content: the
 * "bplist" header means the binary format, anything else is read as XML.
 */
public abstract class PlistDriver {
  private static final byte[] BINARY_HEADER = {'b', 'p', 'l', 'i', 's', 't'};

  @NotNull
  public abstract Plist read(@NotNull InputStream stream) throws IOException, InvalidSpecException;

  public abstract void write(@NotNull Plist plist, @NotNull OutputStream stream) throws IOException;

  public void write(@NotNull Plist plist, @NotNull File file) throws IOException {
    OutputStream stream = new FileOutputStream(file);
    try {
      write(plist, stream);
    }
    finally {
      stream.close();
    }
  }

  @NotNull
  public static Plist readAnyFormat(@NotNull File file) throws IOException, InvalidSpecException {
    InputStream stream = new FileInputStream(file);
    try {
      return readAnyFormat(stream);
    }
    finally {
      stream.close();
    }
  }

  @NotNull
  public static Plist readAnyFormat(@NotNull InputStream stream) throws IOException, InvalidSpecException {
    // Buffered so mark and reset work whatever the caller's stream supports; the caller's stream
    // is not closed here.
    BufferedInputStream in = new BufferedInputStream(stream);
    in.mark(BINARY_HEADER.length);
    byte[] header = new byte[BINARY_HEADER.length];
    int read = in.read(header);
    // Rewinds so the chosen reader sees the header bytes again.
    in.reset();
    // A single read may return fewer than six bytes; a short or empty stream (read gives -1) is
    // never taken as binary, so a four-byte "bpli" goes to the XML reader.
    boolean binary = read == header.length;
    for (int i = 0; binary && i < header.length; i++) {
      binary = header[i] == BINARY_HEADER[i];
    }
    return binary ? new BinaryPlistParser().parse(in) : new XMLPlistDriver().read(in);
  }

  /**
   * Like readAnyFormat, but a file that cannot be read or parsed is logged and gives null.
   */
  @Nullable
  public static Plist readAnyFormatSafe(@NotNull File file) {
    try {
      return readAnyFormat(file);
    }
    catch (IOException e) {
      OCLog.LOG.warn("Cannot read " + file + ": " + e.getMessage());
    }
    catch (InvalidSpecException e) {
      // SpecParsingException, a subclass, also lands here; other runtime exceptions still
      // propagate.
      OCLog.LOG.warn("Cannot parse " + file + ": " + e.getMessage());
    }
    return null;
  }

  @Nullable
  public static Plist readAnyFormatSafe(@NotNull InputStream stream) {
    try {
      return readAnyFormat(stream);
    }
    catch (IOException e) {
      OCLog.LOG.warn("Cannot read plist: " + e.getMessage());
    }
    catch (InvalidSpecException e) {
      OCLog.LOG.warn("Cannot parse plist: " + e.getMessage());
    }
    return null;
  }
}
