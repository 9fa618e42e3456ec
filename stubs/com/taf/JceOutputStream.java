/*
 * Stand-in for the host's JCE library (com.taf): our own small tagged binary codec. Each field is one byte
 * of tag, one byte of type, then the value: 1, 4 or 8 big-endian bytes for numbers; a 4-byte length and
 * the bytes for strings, byte arrays, structs, lists (elements under tag 0) and maps (keys under tag 0,
 * values under tag 1). A null value is not written, so it reads back as absent.
 */
package com.taf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Real JCE (Tars) packs tag and type into one head byte, shrinks integers and brackets structs
 * with begin and end marks; these bytes differ, so the host's library cannot read them.
 */
public class JceOutputStream {
    static final int BYTE = 0, INT = 1, LONG = 2, STRING = 3, BYTES = 4, STRUCT = 5, LIST = 6, MAP = 7;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    public void write(byte value, int tag) {
        number(tag, BYTE, value, 1);
    }

    public void write(int value, int tag) {
        number(tag, INT, value, 4);
    }

    public void write(long value, int tag) {
        number(tag, LONG, value, 8);
    }

    public void write(String value, int tag) {
        if (value != null) {
            block(tag, STRING, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void write(byte[] value, int tag) {
        if (value != null) {
            block(tag, BYTES, value);
        }
    }

    public void write(JceStruct value, int tag) {
        if (value != null) {
            JceOutputStream os = new JceOutputStream();
            value.writeTo(os);
            block(tag, STRUCT, os.toByteArray());
        }
    }

    public void write(Collection<?> value, int tag) {
        if (value != null) {
            JceOutputStream os = new JceOutputStream();
            for (Object element : value) {
                os.writeObject(element, 0);
            }
            block(tag, LIST, os.toByteArray());
        }
    }

    public void write(Map<?, ?> value, int tag) {
        if (value != null) {
            JceOutputStream os = new JceOutputStream();
            for (Map.Entry<?, ?> entry : value.entrySet()) {
                os.writeObject(entry.getKey(), 0);
                os.writeObject(entry.getValue(), 1);
            }
            block(tag, MAP, os.toByteArray());
        }
    }

    private void writeObject(Object value, int tag) {
        if (value instanceof Integer) {
            write((int) (Integer) value, tag);
        } else if (value instanceof String) {
            write((String) value, tag);
        } else if (value instanceof byte[]) {
            write((byte[]) value, tag);
        } else if (value instanceof JceStruct) {
            write((JceStruct) value, tag);
        } else if (value instanceof Collection) {
            write((Collection<?>) value, tag);
        } else if (value instanceof Map) {
            write((Map<?, ?>) value, tag);
        } else if (value != null) {
            throw new IllegalArgumentException("cannot encode " + value.getClass().getName());
        }
    }

    private void number(int tag, int type, long value, int size) {
        bytes.write(tag);
        bytes.write(type);
        for (int i = size - 1; i >= 0; i--) {
            bytes.write((int) (value >>> (8 * i)));
        }
    }

    private void block(int tag, int type, byte[] value) {
        number(tag, type, value.length, 4);
        bytes.write(value, 0, value.length);
    }
}
