/*
 * Writes maps, lists, numbers, booleans and null as JSON, and any other object as a quoted string;
 * also reads back the strings of a flat JSON array.
 */
package com.elmevia.stub.server;

import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's server: writes its replies as JSON (maps, lists, strings,
 * numbers, booleans and null).
 */
final class Json {

    private Json() {
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                quote(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                write(out, item);
            }
            out.append(']');
        } else {
            quote(out, value.toString());
        }
    }

    static void quote(StringBuilder out, String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }

    /** Reads a JSON array of strings, as the operator page's bridge receives its arguments. */
    static List<String> strings(String array) {
        List<String> list = new java.util.ArrayList<>();
        int i = array.indexOf('[') + 1;
        while (i > 0 && i < array.length()) {
            char c = array.charAt(i);
            if (c == '"') {
                StringBuilder s = new StringBuilder();
                for (i++; array.charAt(i) != '"'; i++) {
                    char d = array.charAt(i);
                    if (d == '\\') {
                        d = array.charAt(++i);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(array.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if (d == 'n') {
                            d = '\n';
                        } else if (d == 't') {
                            d = '\t';
                        }
                    }
                    s.append(d);
                }
                list.add(s.toString());
            } else if (c == ']') {
                break;
            }
            i++;
        }
        return list;
    }
}
