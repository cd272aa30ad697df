/*
 * Wraps the text of a project object id, comparing and hashing by that exact text. New ids are
 * made either by counting up in hexadecimal or by filling 24 characters with a per-user prefix
 * followed by random hex digits.
 */
package com.jetbrains.cidr.xcode.pbxproj;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.util.StringBuilderSpinAllocator;
import com.intellij.util.SystemProperties;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

public class PbxId {
    /**
     * Up to five uppercase hex digits of the user name's hash code, so ids made by the same user
     * share their start.
     */
    private static final String USER_PREFIX = StringUtilRt
            .toUpperCase(StringUtil.first(Integer.toHexString(SystemProperties.getUserName().hashCode()), 5, false));
    private static final String CHARS = "0123456789ABCDEF";
    private static final Random RANDOM = new Random();

    public static final PbxId NONE = fromString("");

    /**
     * Sorts null first and compares the rest ignoring case, while equals stays case-sensitive.
     */
    public static final Comparator<PbxId> COMPARATOR = new Comparator<PbxId>() {
        @Override
        public int compare(final PbxId o1, final PbxId o2) {
            if (o1 == null) {
                return o2 == null ? 0 : -1;
            }
            if (o2 == null) {
                return 1;
            }
            return o1.asString().compareToIgnoreCase(o2.asString());
        }
    };

    @NotNull
    private final String text;

    private PbxId(@NotNull String text) {
        this.text = text;
    }

    public static PbxId fromString(@NotNull String text) {
        return new PbxId(text);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PbxId)) return false;

        final PbxId pbxId = (PbxId)o;

        return text.equals(pbxId.text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @NotNull
    public String asString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Reads the text as a hexadecimal number, adds one and writes the result back in uppercase.
     * Leading zeros are not kept, so 0A1F gives A20. Text that is not hex makes BigInteger throw
     * NumberFormatException.
     */
    public PbxId nextUniqueId() {
        return fromString(new BigInteger(text, 16).add(BigInteger.valueOf(1)).toString(16).toUpperCase());
    }

    public static PbxId newUniqueId() {
        StringBuilder sb = StringBuilderSpinAllocator.alloc();
        sb.append(USER_PREFIX);
        try {
            // Pads the id to 24 characters in total: after a five-digit prefix, 19 random hex
            // digits follow.
            int remaining = 24 - sb.length();
            for (int i = 0; i < remaining; i++) {
                sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
            }
            return fromString(sb.toString());
        }
        finally {
            StringBuilderSpinAllocator.dispose(sb);
        }
    }
}
