/*
 * Reads a binary property list into a Plist. parse loads the whole stream and checks the header
 * signature. It takes the object count and the offset-table position from the 32-byte trailer,
 * then decodes the bytes between the header and the offset table, one record after another, into
 * myObjectTable. Arrays and dictionaries hold only integer indices into that table.
 * checkReferences rejects out-of-range indices and cycles before convert and convertDictionary
 * resolve those indices recursively. Entry 0 of the table is taken as the root, which must be a
 * dictionary or an array.
 */
package com.jetbrains.cidr.xcode.plist;

import com.intellij.openapi.util.io.StreamUtil;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.SpecParsingException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class BinaryPlistParser {
    /**
     * Millisecond base that date values are offset from, built once in the JVM default time zone.
     */
    private final static long DATE_BASE = new GregorianCalendar(2001, 0, 1, 1, 0, 0).getTimeInMillis();

    /**
     * Reference width: two bytes per array or dictionary reference when the file has more than 255
     * objects, one byte otherwise; it must be set before parseObjectTable runs.
     */
    private boolean isBig;

    /**
     * Decoded records in file order, so a reference n means the n-th entry; filled during parse
     * and never cleared.
     */
    private final List<Object> myObjectTable = new ArrayList<Object>();

    public Plist parse(InputStream is) throws IOException {
        byte[] data = StreamUtil.loadFromStream(is);
        MyByteArrayInputStream bais = new MyByteArrayInputStream(data);
        byte[] objData = null;

        /* Grab the whole object table */
        DataInputStream dis = new DataInputStream(bais);
        try {
            int first = dis.readInt();
            int second = dis.readInt();

            if (first != 0x62706c69 || second != 0x73743030) { // bplist00
                throw new SpecParsingException("Not a binary plist");
            }
            // Needs room for the 8-byte header and the 32-byte trailer.
            if (bais.length() < 8 + 32) {
                throw new SpecParsingException("Truncated binary plist");
            }
            // Moving the underlying stream also moves dis, since DataInputStream reads straight
            // through it.
            bais.setPos(bais.length() - 32);

            dis.readLong(); // offset and reference sizes
            // Of the trailer's four longs, only the object count and the offset-table position are
            // used; the root is taken as table entry 0 instead.
            int nObjects = (int)dis.readLong();
            dis.readLong(); // root object
            long tableOffset = dis.readLong();
            // The offset must lie between the header and the trailer, so the copy below stays
            // inside the buffer.
            if (tableOffset < 8 || tableOffset > bais.length() - 32) {
                throw new SpecParsingException("Invalid offset table position: " + tableOffset);
            }
            int table = (int)tableOffset;

            // The records span from byte 8 up to the offset table: with an offset of 60, the 52
            // bytes at positions 8 to 59 are copied. The offset table itself is never read.
            table -= 8;

            /* Read the object table */
            objData = new byte[table];
            bais.setPos(8);

            bais.read(objData);

            // For example, 300 objects give isBig true and two-byte references.
            isBig = nObjects > 0xFF;
        } finally {
            dis.close();
        }

        // Records are read one after another until the copy runs out; no offsets are used.
        parseObjectTable(new DataInputStream(new ByteArrayInputStream(objData)));
        checkReferences();
        
        // The table has at least one entry here, since checkReferences rejects an empty one.
        Object root = myObjectTable.get(0);
        if (root instanceof MyDictionary) {
            return convertDictionary((MyDictionary)root);
        } else if (root instanceof MyArray) {
            // An array root is flattened into keys Item0, Item1, and so on, in element order.
            Plist plist = new Plist();
            List l = (List)convert(root);
            for (int i = 0; i < l.size(); ++i) {
                plist.setAttribute("Item" + i, l.get(i));
            }
            return plist;
        }
        throw new InvalidSpecException("Unknown root type: " + root);
    }

    /**
     * Runs two passes: every key and value index must lie inside the table, then a depth-first
     * walk over value references must find no cycle. convert follows references without any guard,
     * so this check is what lets it finish.
     */
    private void checkReferences() throws IOException {
        int size = myObjectTable.size();
        if (size == 0) {
            throw new SpecParsingException("Empty object table");
        }
        for (Object object : myObjectTable) {
            if (object instanceof MyDictionary) {
                checkRange(((MyDictionary)object).keyRefs, size);
            }
            int[] refs = getChildRefs(object);
            if (refs != null) {
                checkRange(refs, size);
            }
        }

        // nodes and positions form an explicit stack in place of recursion; it never holds more
        // than size entries because every node on it is distinct and marked in progress.
        byte[] state = new byte[size]; // 0 - not visited, 1 - in progress, 2 - done
        int[] nodes = new int[size];
        int[] positions = new int[size];
        for (int start = 0; start < size; ++start) {
            if (state[start] != 0) {
                continue;
            }
            int depth = 0;
            nodes[0] = start;
            positions[0] = 0;
            state[start] = 1;
            while (depth >= 0) {
                int[] refs = getChildRefs(myObjectTable.get(nodes[depth]));
                if (refs != null && positions[depth] < refs.length) {
                    int child = refs[positions[depth]++];
                    // Meeting a node still on the stack means a cycle, e.g. 0 → 1 → 0. Reaching a
                    // finished node again is allowed, so entries may share a child: 0 → [1, 2]
                    // with 2 → [1] passes.
                    if (state[child] == 1) {
                        throw new SpecParsingException("Cyclic object reference: " + child);
                    }
                    if (state[child] == 0) {
                        state[child] = 1;
                        depth++;
                        nodes[depth] = child;
                        positions[depth] = 0;
                    }
                } else {
                    // All children have been explored, so the node is marked done and popped.
                    state[nodes[depth]] = 2;
                    depth--;
                }
            }
        }
    }

    /**
     * Dictionary keys are not returned, so the walk follows values only; keys are only
     * range-checked.
     */
    private static int[] getChildRefs(Object object) {
        if (object instanceof MyArray) {
            return ((MyArray)object).objectRefs;
        } else if (object instanceof MyDictionary) {
            return ((MyDictionary)object).objectRefs;
        }
        return null;
    }

    private static void checkRange(int[] refs, int size) throws IOException {
        for (int ref : refs) {
            if (ref < 0 || ref >= size) {
                throw new SpecParsingException("Invalid object reference: " + ref);
            }
        }
    }

    private Plist convertDictionary(MyDictionary dic) {
        Plist result = new Plist();

        for (int i = 0; i < dic.keyRefs.length; ++i) {
            // Keys and values pair by position, and the key text comes from its object's toString.
            // An entry whose value converts to null is dropped.
            Object value = convert(myObjectTable.get(dic.objectRefs[i]));
            if (value != null) {
                result.put(myObjectTable.get(dic.keyRefs[i]).toString(), value);
            }
        }

        return result;
    }

    private Object convert(Object object) {
        if (object instanceof MyDictionary) {
            return convertDictionary((MyDictionary) object);
        } else if (object instanceof MyArray) {
            MyArray arr = (MyArray) object;
            List<Object> array = new ArrayList<Object>(arr.objectRefs.length);
            for (int i = 0; i < arr.objectRefs.length; ++i) {
                // Null elements are skipped, so later elements move up: [a, null, b] becomes [a,
                // b].
                Object value = convert(myObjectTable.get(arr.objectRefs[i]));
                if (value != null) {
                    array.add(value);
                }
            }
            return array;
        } else {
            // Scalars are already final Java values from the parse methods.
            return object;
        }
    }

    private void parseObjectTable(DataInputStream dis) throws IOException {
        while (true) {
            int object = dis.read();

            if (object == -1) {
                break;
            }

            // The high nibble selects the record type and the low nibble carries its size or
            // subtype: 0x5A is an ASCII string of 10 bytes, and 0x12 is an integer of 1 << 2 = 4
            // bytes.
            int type = (object & 0xF0) >> 4;
            int info = object & 0xF;
            switch (type) {
                case 0:
                    parsePrimitive(object & 0xF);
                    break;
                case 1: {
                    int nbytes = 1 << info;
                    parseInt(dis, nbytes);
                    break;
                }
                case 2: {
                    int real = 1 << info;
                    parseReal(dis, real);
                    break;
                }
                case 3: {
                    if (info != 3) {
                        throw new SpecParsingException("Invalid marker byte: " + Integer.toBinaryString(object));
                    }
                    parseDate(dis);
                    break;
                }
                case 4: {
                    // A low nibble of 0xF means the real length follows as an integer record,
                    // which readCount reads.
                    if (info == 0xf) {
                        int int_info = readCount(dis);
                        info = int_info;
                    }
                    parseData(dis, info);
                    break;
                }
                case 5: {
                    if (info == 0xf) {
                        int int_info = readCount(dis);
                        info = int_info;
                    }
                    parseAsciiString(dis, info);
                    break;
                }
                case 6: {
                    if (info == 0xf) {
                        int int_info = readCount(dis);
                        info = int_info;
                    }
                    parseUTFString(dis, info);
                    break;
                }
                case 8: {
                    // The UID size is stored minus one, so info 0 means one byte.
                    parseUID(dis, info + 1);
                    break;
                }
                case 0xA: {
                    if (info == 0xf) {
                        int int_info = readCount(dis);
                        info = int_info;
                    }
                    parseArray(dis, info, isBig);
                    break;
                }
                case 0xD: {
                    if (info == 0xf) {
                        int int_info = readCount(dis);
                        info = int_info;
                    }
                    parseDictionary(dis, info, isBig);
                    break;
                }
                default:
                    throw new SpecParsingException("Invalid marker byte: " + Integer.toBinaryString(object));
            }
        }
    }

    /**
     * The length record must have type 1, and its 1 << n bytes are read big-endian, so 0x10 0x14
     * gives 20. Values above Integer.MAX_VALUE, or above the bytes still available, are rejected
     * before any buffer is allocated.
     */
    private int readCount(DataInputStream dis) throws IOException {
        int object = dis.read();
        if (object == -1 || (object & 0xf0) >> 4 != 1) {
            throw new SpecParsingException("Cannot read size: " + Integer.toBinaryString(object));
        }
        int nbytes = 1 << (object & 0xf);
        long result = 0;
        for (int i = 0; i < nbytes; ++i) {
            int b = dis.read();
            if (b == -1) {
                throw new SpecParsingException("Cannot read size at position" + i);
            }
            result = (result << 8) | b;
            if (result > Integer.MAX_VALUE) {
                throw new SpecParsingException("Invalid size: " + result);
            }
        }
        if (result > dis.available()) {
            throw new SpecParsingException("Invalid size: " + result);
        }
        return (int)result;
    }

    /**
     * Null, false and true each add an entry; the fill marker adds none, so it takes no index.
     */
    private void parsePrimitive(int info) throws IOException {
        switch (info) {
            case 0:
                myObjectTable.add(null);
                break;
            case 0x8:
                myObjectTable.add(Boolean.FALSE);
                break;
            case 0x9:
                myObjectTable.add(Boolean.TRUE);
                break;
            case 0xF: // The Fill byte
                break;
            default:
                throw new SpecParsingException("Invalid marker byte: " + Integer.toBinaryString(info));
        }
    }

    /**
     * Reads 1 << info bytes big-endian into a Long, so 0x01 0x00 gives 256; info above 3 asks for
     * more than 8 bytes and is rejected.
     */
    private void parseInt(DataInputStream dis, int bytesCount) throws IOException {
        long result = 0;
        if (bytesCount > 8) {
            throw new SpecParsingException("Unexpected int size: " + bytesCount);
        }
        for (int i = 0; i < bytesCount; ++i) {
            int b = dis.read();
            if (b == -1) {
                throw new SpecParsingException("Cannot parse int in position: " + i);
            }
            result = (result << 8) | b;
        }
        myObjectTable.add(result);
    }

    /**
     * Both four- and eight-byte reals are stored as Double.
     */
    private void parseReal(DataInputStream dis, int nbytes) throws IOException {
        switch (nbytes) {
            case 4:
                myObjectTable.add(new Double(dis.readFloat()));
                break;
            case 8:
                myObjectTable.add(new Double(dis.readDouble()));
                break;
            default:
                throw new SpecParsingException("Unexpected real size: " + nbytes);
        }
    }

    private void parseData(DataInputStream dis, int count) throws IOException {
        byte[] data = new byte[count];
        dis.readFully(data);
        // Raw data is kept as its Base64 text.
        myObjectTable.add(new String(Base64.encodeBase64(data)));
    }

    private void parseDate(DataInputStream dis) throws IOException {
        // The stored double is seconds from DATE_BASE, cut to whole seconds before scaling: 60.7
        // adds 60000 ms.
        myObjectTable.add(new Date(DATE_BASE + (long)dis.readDouble() * 1000));
    }

    private void parseAsciiString(DataInputStream dis, int count) throws IOException {
        byte[] buf = new byte[count];
        dis.readFully(buf);
        myObjectTable.add(new String(buf, "ASCII"));
    }

    private void parseUTFString(DataInputStream dis, int count) throws IOException {
        // The count is in 16-bit big-endian characters, so the record body is 2 * count bytes.
        char[] buf = new char[count];
        for (int i = 0; i < count; ++i) {
            buf[i] = dis.readChar();
        }
        myObjectTable.add(new String(buf));
    }

    private void parseUID(DataInputStream dis, int count) throws IOException {
        if (count > 4) {
            throw new SpecParsingException("Unexpected uid size: " + count);
        }
        byte[] buf = new byte[count];
        dis.readFully(buf);
        // BigInteger reads the bytes as signed two's complement, so the single byte 0x2A gives 42
        // and 0xFF gives -1.
        myObjectTable.add(new Integer(new BigInteger(buf).intValue()));
    }

    /**
     * Stores only the indices; they are resolved in convert, after checkReferences.
     */
    private void parseArray(DataInputStream dis, int count, boolean isBig) throws IOException {
        MyArray array = new MyArray();
        array.objectRefs = new int[count];
        for (int i = 0; i < count; ++i) {
            array.objectRefs[i] = isBig ? dis.readShort() & 0xFFFF : dis.readByte() & 0xFF;
            if (array.objectRefs[i] == -1) {
                throw new SpecParsingException("Cannot read array of size: " + count + " at position: " + i);
            }
        }
        myObjectTable.add(array);
    }

    private void parseDictionary(DataInputStream dis, int count, boolean isBig) throws IOException {
        MyDictionary dic = new MyDictionary();

        dic.keyRefs = new int[count];
        dic.objectRefs = new int[count];

        // All key indices come first, then all value indices, and pair i maps keyRefs[i] to
        // objectRefs[i].
        for (int i = 0; i < count; ++i) {
            dic.keyRefs[i] = isBig ? dis.readShort() & 0xFFFF : dis.readByte() & 0xFF;
            if (dic.keyRefs[i] == -1) {
                throw new SpecParsingException("Cannot read dict of size: " + count + " at position: " + i);
            }
        }

        for (int i = 0; i < count; ++i) {
            dic.objectRefs[i] = isBig ? dis.readShort() & 0xFFFF : dis.readByte() & 0xFF;
            if (dic.objectRefs[i] == -1) {
                throw new SpecParsingException("Cannot read dict of size: " + count + " at position: " + i);
            }
        }
        myObjectTable.add(dic);
    }

    private static class MyArray {
        int[] objectRefs;
    }

    private static class MyDictionary {
        int[] keyRefs;
        int[] objectRefs;
    }

    /**
     * Exposes the protected pos and count so parse can seek and learn the total length.
     */
    private static class MyByteArrayInputStream extends ByteArrayInputStream {
        public MyByteArrayInputStream(byte[] buf) {
            super(buf);
        }

        public void setPos(int p) {
            pos = p;
        }

        public int length() {
            return count;
        }
    }
}
