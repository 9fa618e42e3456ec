/*
 * Stand-in for the host's JCE library (com.taf): reads what JceOutputStream writes. Fields are read in
 * ascending tag order; a field with a lower tag than the one asked for is skipped. A missing required tag
 * throws; a missing optional one gives the default passed in (null for strings and prototypes). A list or
 * map is read from a prototype holding one element (or entry) of the wanted types.
 */
package com.taf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.taf.JceOutputStream.*;

public class JceInputStream {
    private final byte[] buf;
    private int pos;
    private final int end;

    public JceInputStream(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    private JceInputStream(byte[] buf, int start, int end) {
        this.buf = buf;
        this.pos = start;
        this.end = end;
    }

    public byte read(byte defaultValue, int tag, boolean isRequire) {
        int type = seek(tag, isRequire);
        return type < 0 ? defaultValue : (byte) number(type);
    }

    public int read(int defaultValue, int tag, boolean isRequire) {
        int type = seek(tag, isRequire);
        return type < 0 ? defaultValue : (int) number(type);
    }

    public long read(long defaultValue, int tag, boolean isRequire) {
        int type = seek(tag, isRequire);
        return type < 0 ? defaultValue : number(type);
    }

    public String readString(int tag, boolean isRequire) {
        int type = seek(tag, isRequire);
        return type < 0 ? null : (String) value("", type);
    }

    /** Reads a struct, list, map, string, byte array or boxed int of the prototype's type. */
    @SuppressWarnings("unchecked")
    public <T> T read(T prototype, int tag, boolean isRequire) {
        int type = seek(tag, isRequire);
        return type < 0 ? null : (T) value(prototype, type);
    }

    private Object value(Object prototype, int type) {
        if (prototype instanceof Integer) {
            return (int) number(type);
        }
        JceInputStream in = block(type, prototype instanceof String ? STRING : prototype instanceof byte[] ? BYTES
                : prototype instanceof JceStruct ? STRUCT : prototype instanceof List ? LIST : MAP);
        if (prototype instanceof String) {
            return new String(buf, in.pos, in.end - in.pos, StandardCharsets.UTF_8);
        } else if (prototype instanceof byte[]) {
            return java.util.Arrays.copyOfRange(buf, in.pos, in.end);
        } else if (prototype instanceof JceStruct) {
            try {
                JceStruct struct = (JceStruct) prototype.getClass().getDeclaredConstructor().newInstance();
                struct.readFrom(in);
                return struct;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else if (prototype instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            Object element = ((List<?>) prototype).get(0);
            while (in.pos < in.end) {
                list.add(in.read(element, 0, true));
            }
            return list;
        }
        HashMap<Object, Object> map = new HashMap<>();
        Map.Entry<?, ?> entry = ((Map<?, ?>) prototype).entrySet().iterator().next();
        while (in.pos < in.end) {
            map.put(in.read(entry.getKey(), 0, true), in.read(entry.getValue(), 1, true));
        }
        return map;
    }

    /** Moves to the field with this tag and returns its type, or -1 when it is absent. */
    private int seek(int tag, boolean isRequire) {
        while (pos < end && (buf[pos] & 0xff) < tag) {
            int type = buf[pos + 1];
            pos += 2;
            if (type <= LONG) {
                number(type);
            } else {
                block(type, type);
            }
        }
        if (pos < end && (buf[pos] & 0xff) == tag) {
            pos += 2;
            return buf[pos - 1];
        }
        if (isRequire) {
            // Real JCE throws its own decode exception for a missing required tag, not
            // IllegalStateException.
            throw new IllegalStateException("required tag " + tag + " is missing");
        }
        return -1;
    }

    private long number(int type) {
        if (type > LONG) {
            throw new IllegalStateException("type " + type + " is not a number");
        }
        int size = type == BYTE ? 1 : type == INT ? 4 : 8;
        long value = buf[pos++];
        for (int i = 1; i < size; i++) {
            value = (value << 8) | (buf[pos++] & 0xff);
        }
        return value;
    }

    /** Takes a length-prefixed value of the expected type and returns a stream over its bytes. */
    private JceInputStream block(int type, int expected) {
        if (type != expected) {
            throw new IllegalStateException("type " + type + " where " + expected + " was expected");
        }
        int length = (int) number(INT);
        JceInputStream in = new JceInputStream(buf, pos, pos + length);
        pos += length;
        return in;
    }
}
