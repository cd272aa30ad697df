package com.jetbrains.cidr;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.HashMap;
import com.intellij.util.ui.EmptyIcon;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * class for handle binary files icns which is used to provide high quality icons for mac os
 */
public class Icns {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.IcnsReader");

  private static final byte[] MAGIC = {'i', 'c', 'n', 's'};

  /**
   * icns file
   */
  private File myFile;

  /**
   * this constructor creates an icon reader
   *
   * @param file - icns file
   */
  private Icns(File file) {
    myFile = file;
  }

  /**
   * this factory method creates an icon reader for _path to file
   *
   * @param _path - path to file
   * @return non-null icon reader
   * @throws java.io.FileNotFoundException - if path is incorrect
   */
  @NotNull
  public static Icns read(@NotNull String _path) throws FileNotFoundException {
    File _file = new File(_path);
    if (!_file.exists()) {
      throw new FileNotFoundException(_path);
    }
    return new Icns(_file);
  }

  /**
   * this is the method which provides icons when no exceptions are needed.
   *
   * @param _path    - path to icns file
   * @param _type    - size of the icon
   * @param _default - default icon which will return if icon has not been found
   * @return icon for _path or _default if icon has not been found
   */
  @Nullable
  public static Icon getIcon(@NotNull String _path, @NotNull Type _type, @Nullable Icon _default) {
    try {
      Icns _ir = read(_path);
      return _ir.findIcon(_type, _default);
    } catch (IOException ignore) {
      return _default;
    }
  }

  /**
   * finds icon of specified size. if there is no such icon returns
   * minimal icon which size is more than _type.getSize or default icon
   * for _type
   *
   * @param _type - size of icon
   * @return icon with size specified by _type or default icon for given type
   * @throws IOException - if cannot read from file
   */
  @Nullable
  public Icon findIcon(@NotNull Type _type) throws IOException {
    return findIcon(_type, _type.getEmptyIcon());
  }

  /**
   * like findIcon(Type) but returns _default if no icon of specified size found
   *
   * @param _type    - size of icon
   * @param _default - default icon
   * @return icon with specified size or  _default if no icon found
   * @throws IOException - if cannot read from file
   */
  @Nullable
  public Icon findIcon(@NotNull Type _type, @Nullable Icon _default) throws IOException {
    for (Iterator<IcnsImage> it = iterator(); it.hasNext(); ) {
      IcnsImage ii = it.next();
      if (ii.getSize() >= _type.getSize()) {
        Icon _ret = ii.getIcon(_type.getSize());
        return _ret == null ? _default : _ret;
      }
    }
    return _default;
  }

  /**
   * this method returns an iterator over the images sorted by size;
   * image data is read only when an icon is requested
   *
   * @return non-null iterator for images
   * @throws IOException - if cannot read from file
   */
  public Iterator<IcnsImage> iterator() throws IOException {
    if (myImages == null) {
      myImages = readImageList();

      Collections.sort(myImages, new Comparator<IcnsImage>() {
        @Override
        public int compare(IcnsImage o1, IcnsImage o2) {
          return o1.getSize() > o2.getSize() ? 1 : o1.getSize() == o2.getSize() ? 0 : -1;
        }
      });
    }
    return myImages.iterator();
  }

  private List<IcnsImage> myImages = null;

  private List<IcnsImage> readImageList() throws IOException {
    RandomAccessFile _raf = null;
    try {
      _raf = new RandomAccessFile(myFile, "r");
      int _offset = 0;
      byte _fb[] = new byte[4];
      if (_fb.length != _raf.read(_fb) || !Arrays.equals(MAGIC, _fb)) {
        throw new IOException("Cannot read icons");
      }
      if (_fb.length != _raf.read(_fb)) {
        throw new IOException("Cannot read icons");
      }
      // The 8-byte file header (magic plus total length) has been consumed, so the first element
      // starts at offset 8.
      _offset += _fb.length * 2;

      Map<Integer, IcnsImage> iiMap = new HashMap<Integer, IcnsImage>();
      // Each element is a 4-byte type followed by a 4-byte big-endian length that includes those 8
      // header bytes. The loop stops quietly at a short read or an implausible length, so a
      // truncated file yields the images read so far.
      while (_fb.length == _raf.read(_fb)) {
        String _format = new String(_fb);
        if (_fb.length != _raf.read(_fb)) {
          break;
        }
        final int _dataLength = ByteBuffer.wrap(_fb).getInt();
        // A length below 8 could not even cover the element header, and one past the end of the
        // file means a corrupt entry. Either ends the scan instead of seeking to a bogus position.
        if (_dataLength < 8 || _dataLength > _raf.length() - _offset) {
          break;
        }
        // Jumps straight to the next element header; the element body is read later, only when an
        // icon is requested.
        _raf.seek(_offset + _dataLength);

        // Formats of the same side size share one IcnsImage, so a colour element and its mask
        // element combine into one entry. When several colour formats exist for one size, the last
        // one in the file wins.
        if (!IcnsImage.skipFormat(_format)) {
          final int _size = IcnsImage.getSize(_format);
          IcnsImage ii = iiMap.get(_size);
          if (ii == null) {
            ii = new IcnsImage(myFile.getPath(), _size);
            iiMap.put(_size, ii);
          }
          if (IcnsImage.isMask(_format)) {
            ii.setMaskData(_offset, _dataLength);
          } else {
            ii.setImageData(_format, _offset, _dataLength);
          }
        }
        _offset += _dataLength;
      }
      return new ArrayList<IcnsImage>(iiMap.values());
    } finally {
      //closing
      try {
        if (_raf != null) {
          _raf.close();
        }
      } catch (IOException ignore) {
      }
    }
  }

  /**
   * this class is type for icons
   */
  public static enum Type {
    ICON_16(16, EmptyIcon.create(16)),
    ICON_32(32, EmptyIcon.create(32)),
    ICON_48(48, EmptyIcon.create(48)),
    ICON_128(128, EmptyIcon.create(128)),
    ;

    private int mySize;
    private Icon myEmptyIcon;

    private Type(int _size, Icon _emptyIcon) {
      mySize = _size;
      myEmptyIcon = _emptyIcon;
    }

    public int getSize() {
      return mySize;
    }

    public Icon getEmptyIcon() {
      return myEmptyIcon;
    }
  }

  /**
   * class which describes image from icns file
   */
  public static class IcnsImage {
    private int myOffset; //offset in data stream
    private int myMaskOffset = -1;
    private int myMaskDataLength;
    private int myDataLength;
    private String myFormat; //a format
    private String myPath;
    private int mySize;
    private Map<Integer, Object> myObject = new HashMap<Integer, Object>();

    private static final List<String> MASK_FORMATS = new ArrayList<String>(Arrays.asList("icm#", "ics#",
      // alpha channel
      "s8mk", "l8mk", "ich#", "h8mk", "t8mk"));


    /**
     * Maps a format type to a pair of side size in pixels and bits per pixel, with -1 as the depth
     * for mask formats.
     */
    private static final Map<String, Pair<Integer, Integer>> FORMAT_SIZE_MAP = new HashMap<String, Pair<Integer, Integer>>();

    static {
      FORMAT_SIZE_MAP.put("ics4", Pair.create(16, 4));
      FORMAT_SIZE_MAP.put("s8mk", Pair.create(16, -1));

      FORMAT_SIZE_MAP.put("ics8", Pair.create(16, 8));

      FORMAT_SIZE_MAP.put("icp4", Pair.create(16, 16));
      FORMAT_SIZE_MAP.put("is32", Pair.create(16, 24));

      FORMAT_SIZE_MAP.put("icl4", Pair.create(32, 4));
      FORMAT_SIZE_MAP.put("icl8", Pair.create(32, 8));
      FORMAT_SIZE_MAP.put("icp5", Pair.create(32, 16));
      FORMAT_SIZE_MAP.put("il32", Pair.create(32, 24));
      FORMAT_SIZE_MAP.put("l8mk", Pair.create(32, -1));


      FORMAT_SIZE_MAP.put("ich4", Pair.create(48, 4));
      FORMAT_SIZE_MAP.put("ich8", Pair.create(48, 8));
      FORMAT_SIZE_MAP.put("ih32", Pair.create(48, 24));
      FORMAT_SIZE_MAP.put("h8mk", Pair.create(48, -1));

      FORMAT_SIZE_MAP.put("it32", Pair.create(128, 24));
      FORMAT_SIZE_MAP.put("t8mk", Pair.create(128, -1));
    }

    public IcnsImage(String _path, int _size) {
      myPath = _path;
      mySize = _size;
    }

    public void setMaskData(int offset, int dataLength) {
      myMaskOffset = offset;
      myMaskDataLength = dataLength;
    }

    public void setImageData(String format, int offset, int dataLength) {
      myFormat = format;
      myOffset = offset;
      myDataLength = dataLength;
    }

    public String toString() {
      return myFormat;
    }

    /**
     * Precondition: the format must be a key of FORMAT_SIZE_MAP. skipFormat guarantees this for
     * formats reaching here from readImageList.
     */
    public static int getSize(String _format) {
      Pair<Integer, Integer> _dim = FORMAT_SIZE_MAP.get(_format);
      LOG.assertTrue(_dim != null);
      return _dim.getFirst();
    }

    public String getFormat() {
      return myFormat;
    }

    public boolean isCorrect() {
      return myFormat != null;
    }

    public int getSize() {
      return mySize;
    }

    private static boolean isMask(String f) {
      return MASK_FORMATS.contains(f);
    }

    @Nullable
    public Icon getIcon() {
      return getIcon(getSize());
    }

    /**
     * returns icon of corresponding format
     *
     * @return icon, or null if the image cannot be read
     */
    @Nullable
    private Icon getIcon(int size) {
      if (!isCorrect()) {
        OCLog.LOG.error("Image " + size + " has incorrect format: " + myPath);
        return null;
      }

      //get icon from cache if any

      Object o = myObject.get(size);
      if (o instanceof Icon) {
        return (Icon)o;
      }
      if (o instanceof Reference) {
        final Icon icon = (Icon)((Reference)o).get();
        if (icon != null) {
          return icon;
        }
      }

      final Icon icon = _doRead(size);
      if (icon != null) {
        // Large images are held only weakly, so the collector may reclaim them and they are read
        // again on demand. Smaller ones stay strongly cached for the lifetime of this object.
        if (isBigImage()) {
          o = new WeakReference<Icon>(icon);
        } else {
          o = icon;
        }
        myObject.put(size, o);
      }
      return icon;
    }

    private boolean isBigImage() {
      final String f = getFormat();
      return "it32".equals(f) || "t8mk".equals(f) || "ic08".equals(f) || "ic09".equals(f);
    }

    private static int sideSize(String f) {
      Pair<Integer, Integer> result = FORMAT_SIZE_MAP.get(f);
      return result == null ? -1 : result.first;
    }

    private static boolean skipFormat(String f) {
      return !(FORMAT_SIZE_MAP.containsKey(f)) || "ICON".equals(f) ||
             "icm4".equals(f) || "icm8".equals(f) ||
             "ic08".equals(f) || "ic09".equals(f) || "icm#".equals(f) || "ics#".equals(f);
    }

    @Nullable
    private Icon _doRead(int size) {
      final String f = getFormat();
      if ("ic08".equals(f) || "ic09".equals(f)) {
        throw new UnsupportedOperationException("We are unable to read jpeg-2000 images yet, sorry :(");
      }

      Pair<byte[], byte[]> data = readData();
      if (data == null) {
        return null;
      }


      byte[] rawData = data.getFirst();

      // PackBits
      int size2 = sideSize(f);
      byte[] rgb;
      if (size2 == -1 || size2 * size2 * 3 == rawData.length) {
        rgb = rawData;
      } else {
        rgb = new byte[size2 * size2 * 33];
        unpack_packbits(rawData, rgb);
      }

      // convert image to BufferedImage

      final int k = size2;
      int[] pixels = new int[k * k];
      Arrays.fill(pixels, 0xff000000);
      // Planar RGB needs three bytes per pixel, one full plane each for red, green and blue in
      // that order. Shorter data gives no icon.
      if (rgb.length < 3 * pixels.length) {
        return null;
      }

      //alpha mask

      byte[] alpha = data.getSecond();
      // The mask is one alpha byte per pixel. Without one, pixels keep the opaque alpha set by the
      // fill above.
      if (alpha != null && alpha.length < pixels.length) {
        return null;
      }
      if (alpha != null) {
        for (int i = 0; i < pixels.length; i++) {
          pixels[i] &= 0xffffff;
          pixels[i] |= ((int)alpha[i] & 0xff) << 24;
        }
      }

      int ro = 0;

      for (int i = 0; i < pixels.length; i++)
        pixels[i] |= ((int)rgb[ro++] & 0xff) << 16;

      for (int i = 0; i < pixels.length; i++)
        pixels[i] |= ((int)rgb[ro++] & 0xff) << 8;

      for (int i = 0; i < pixels.length; i++)
        pixels[i] |= ((int)rgb[ro++] & 0xff);

      BufferedImage bufImg = new BufferedImage(k, k, BufferedImage.TYPE_INT_ARGB);
      bufImg.setRGB(0, 0, k, k, pixels, 0, k);

      // Scales to the requested size when a larger image was chosen, for example a 32x32 image for
      // a 16 request.
      if (size != bufImg.getWidth()) {

        return new ImageIcon(bufImg.getScaledInstance(size, size, Image.SCALE_SMOOTH));
      } else {
        return new ImageIcon(bufImg);
      }
    }

    /**
     * PackBits: a header byte below 0x80 copies the next h+1 bytes literally, and a header of 0x80
     * or more repeats the following byte h-125 times (0x80 gives 3, 0xFF gives 130). Counts are
     * clipped so neither array overruns, and decoding stops when either array is exhausted.
     */
    public static void unpack_packbits(byte[] inb, byte[] outb)
      throws ArrayStoreException, ArrayIndexOutOfBoundsException {
      int in = 0;
      int out = 0;
      while (in < inb.length && out < outb.length) {
        int h = inb[in++] & 0xff;
        if ((h & 0x80) == 0) {
          int n = Math.min(h + 1, Math.min(inb.length - in, outb.length - out));
          System.arraycopy(inb, in, outb, out, n);
          in += n;
          out += n;
        } else {
          // A run header at the very end of the input has no data byte, so decoding ends here.
          if (in >= inb.length) {
            break;
          }
          int n = Math.min(h - 125, outb.length - out);
          byte data = inb[in++];
          Arrays.fill(outb, out, out + n, data);
          out += n;
        }
      }
    }

    @Nullable
    private Pair<byte[], byte[]> readData() {
      RandomAccessFile _raf = null;
      try {
        _raf = new RandomAccessFile(myPath, "r");

        // why +8: the data follows the 8-byte element header (type and length)
        _raf.seek(myOffset + 8);
        // myDataLength includes the 8-byte header, so the payload is 8 bytes shorter.
        byte[] imageData = new byte[myDataLength - 8];
        if (imageData.length != _raf.read(imageData)) {
          return null;
        }

        byte[] maskData = null;
        if (myMaskOffset >= 0) {
          _raf.seek(myMaskOffset + 8);
          maskData = new byte[myMaskDataLength - 8];
          // A short mask read drops only the mask; the image is then drawn fully opaque.
          if (maskData.length != _raf.read(maskData)) {
            maskData = null;
          }
        }

        return Pair.create(imageData, maskData);

      } catch (FileNotFoundException ignore) {
        LOG.error(ignore);
        return null;
      } catch (IOException ignore) {
        LOG.error(ignore);
        return null;
      } finally {
        //closing
        try {
          if (_raf != null) {
            _raf.close();
          }
        } catch (IOException ignore) {
        }
      }
    }
  }
}
