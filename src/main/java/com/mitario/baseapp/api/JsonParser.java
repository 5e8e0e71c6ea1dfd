/*
 * Turns JSON text into Parseable objects, arrays of them, and arrays of numbers, booleans and
 * strings, using Android's JsonReader. Most operations come in three overloads: a String is
 * encoded to UTF-8 bytes and wrapped as a stream, the stream is decoded through a UTF-8 reader,
 * and the JsonReader overload does the real work, so nested parsing can call the JsonReader forms
 * on a shared reader. Each JsonReader form consumes a leading JSON null and returns null. Object
 * parsing passes failures on as IOException, while every array parser catches failures and returns
 * null. The read helpers at the end map a single JSON null to a Java null.
 */
package com.mitario.baseapp.api;

import android.util.JsonReader;
import android.util.JsonToken;

import com.mitario.baseapp.util.UtilityFn;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class JsonParser {
    /**
     * Encodes String input to bytes; the stream overloads decode with the same charset by name, so
     * text survives the round trip unchanged.
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static <T extends Parseable> T parseObject(String jsonResponse, Class<T> type) throws IOException {
        // An empty string gives an empty stream, and the JsonReader then throws an EOFException at
        // its first peek, which sits outside the try, instead of returning null.
        InputStream in = new ByteArrayInputStream(jsonResponse.getBytes(UTF_8));
        return parseObject(in, type);
    }

    public static <T extends Parseable> T parseObject(InputStream in, Class<T> type) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        return parseObject(reader, type);
    }

    /**
     * Reads one value at the reader's position and consumes it on every path: a JSON null or any
     * non-object value (number, string, array) is skipped and yields null, and an object is handed
     * to a fresh instance of type. The reader must sit before a value, not a name. For an object,
     * beginObject consumes the opening brace and endObject throws unless parseObj has read every
     * field up to the closing brace.
     */
    public static <T extends Parseable> T parseObject(JsonReader reader, Class<T> type) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        try {
            // Errors inside the object are logged and thrown as IOException, since the reader may
            // then be left mid-object and later reads on the same reader would be misaligned.
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                // The type needs an accessible no-arg constructor; otherwise newInstance throws
                // and the method throws.
                T parseable = type.newInstance();
                // The caller gets whatever parseObj returns, which need not be the instance
                // created above.
                T obj = (T) parseable.parseObj(reader);
                reader.endObject();
                return obj;
            } else {
                reader.skipValue();
                return null;
            }
        } catch (Exception e) {
            // These failures reach the caller, unlike the array parsers below, which swallow them
            // and return null.
            UtilityFn.logMsg("Error parsing:" + type);
            e.printStackTrace();
            throw e instanceof IOException ? (IOException) e : new IOException("Error parsing:" + type, e);
        }

    }

    /**
     * Builds a null-filled array from an array class; String[].class with size 3 gives a
     * String[3], and the cast through type checks that the result is of the requested array type.
     */
    public static <T> T[] newArray(Class<T[]> type, int size) {
        return type.cast(Array.newInstance(type.getComponentType(), size));
    }

    /**
     * Takes the element class instead, so Integer.class with size 2 gives an Integer[2]; here the
     * cast is unchecked.
     */
    public static <T> T[] newArray_byElementType(Class<T> type, int size) {
        return (T[]) (Array.newInstance(type, size));
    }

    public static <T extends Parseable> T[] parseObjectArray(String jsonResponse, Class<T[]> type) throws IOException {
        InputStream in = new ByteArrayInputStream(jsonResponse.getBytes(UTF_8));
        return parseObjectArray(in, type);
    }

    public static <T extends Parseable> T[] parseObjectArray(InputStream in, Class<T[]> type) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        return parseObjectArray(reader, type);
    }

    /**
     * Reads a JSON array of objects of the array's component type and returns them in order. A
     * JSON null or any non-array value is consumed and yields null, and any failure, including in
     * a single element, is caught and yields null. Leniency is switched on for the reader and
     * stays on after return, so the caller's later reads on the same reader are lenient too.
     */
    public static <T extends Parseable> T[] parseObjectArray(JsonReader reader, Class<T[]> type) throws IOException {
        reader.setLenient(true);
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        List<T> list = new ArrayList<>();
        try {
            if (reader.peek() == JsonToken.BEGIN_ARRAY) {

                // An instance is made only to get the element class for parseObject, so the
                // component type needs an accessible no-arg constructor even when the JSON array
                // is empty; without one the method returns null.
                T parseable = (T) type.getComponentType().newInstance();
                reader.beginArray();
                while (reader.hasNext()) {
                    // Elements that are JSON null are added as null entries, so the result length
                    // matches the JSON array length; an element that fails to parse makes the whole
                    // result null.
                    list.add((T) JsonParser.parseObject(reader, parseable.getClass()));
                }
                reader.endArray();
                // newArray sizes the target exactly, so toArray fills it in place; two elements
                // where the second is JSON null give a length-2 array whose second entry is null.
                return  list.toArray(newArray(type, list.size()));
            } else {
                reader.skipValue();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static int[] parseIntegerArray(String jsonResponse) throws IOException {
        InputStream in = new ByteArrayInputStream(jsonResponse.getBytes(UTF_8));
        return parseIntegerArray(in);
    }

    public static int[] parseIntegerArray(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        return parseIntegerArray(reader);
    }

    /**
     * Fills an int[] from a JSON array of numbers. Any failure returns null: a non-array value,
     * which beginArray rejects without consuming it; a number that is not a whole int, such as
     * 1.5; or a null element. A null element comes back from readInt as null, is stored in the
     * list, and fails when unboxed into data, so [1,null] returns null instead of a partial array.
     * Numeric strings such as "7" are accepted because nextInt parses them.
     */
    public static int[] parseIntegerArray(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        List<Integer> list = new ArrayList<>();
        int[] data;
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(readInt(reader));
            }
            reader.endArray();
            data = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                data[i] = list.get(i);
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    public static Integer[] parseIntegerArray_objectForm(String jsonResponse) throws IOException {
        InputStream in = new ByteArrayInputStream(jsonResponse.getBytes(UTF_8));
        return parseIntegerArray_objectForm(in);
    }

    public static Integer[] parseIntegerArray_objectForm(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        return parseIntegerArray_objectForm(reader);
    }

    /**
     * Unlike parseIntegerArray, a null element survives as a null entry, so [1,null,3] gives {1,
     * null, 3}; other failures still return null.
     */
    public static Integer[] parseIntegerArray_objectForm(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        List<Integer> list = new ArrayList<>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(readInt(reader));
            }
            reader.endArray();
            return list.toArray(new Integer[list.size()]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    public static double[] parseDoubleArray(String jsonResponse) throws IOException {
        InputStream in = new ByteArrayInputStream(jsonResponse.getBytes(UTF_8));
        return parseDoubleArray(in);
    }

    public static double[] parseDoubleArray(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        return parseDoubleArray(reader);
    }

    /**
     * Calls nextDouble directly instead of readDouble, so a null element makes nextDouble throw
     * and the whole result is null. Numeric strings are parsed and whole numbers widen, so
     * [1,"2.5"] gives {1.0, 2.5}.
     */
    public static double[] parseDoubleArray(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        List<Double> list = new ArrayList<>();
        double[] data;
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(reader.nextDouble());
            }
            reader.endArray();
            data = new double[list.size()];
            for (int i = 0; i < list.size(); i++) {
                data[i] = list.get(i);
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static long[] parseLongArray(String jsonResponse) throws IOException {
        InputStream in = new ByteArrayInputStream(jsonResponse.getBytes(UTF_8));
        return parseLongArray(in);
    }

    public static long[] parseLongArray(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        return parseLongArray(reader);
    }

    /**
     * A null element fails on unboxing, as in parseIntegerArray, and the whole result becomes
     * null; a value with a fraction or beyond long range also fails.
     */
    public static long[] parseLongArray(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        List<Long> list = new ArrayList<>();
        long[] data;
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(readLong(reader));
            }
            reader.endArray();
            data = new long[list.size()];
            for (int i = 0; i < list.size(); i++) {
                data[i] = list.get(i);
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static Long[] parseLongArray_objectForm(String jsonResponse) throws IOException {
        InputStream in = new ByteArrayInputStream(jsonResponse.getBytes(UTF_8));
        return parseLongArray_objectForm(in);
    }

    public static Long[] parseLongArray_objectForm(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        return parseLongArray_objectForm(reader);
    }

    /**
     * Null elements stay as null entries, so only a non-array value or a bad number makes the
     * result null.
     */
    public static Long[] parseLongArray_objectForm(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        List<Long> list = new ArrayList<>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(readLong(reader));
            }
            reader.endArray();
            return list.toArray(new Long[list.size()]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static boolean[] parseBooleanArray(String jsonResponse) throws IOException {
        InputStream in = new ByteArrayInputStream(jsonResponse.getBytes(UTF_8));
        return parseBooleanArray(in);
    }

    public static boolean[] parseBooleanArray(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        return parseBooleanArray(reader);
    }

    /**
     * A null element fails on unboxing and the whole array becomes null; nextBoolean accepts only
     * true and false tokens, so the string "true" also fails.
     */
    public static boolean[] parseBooleanArray(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        List<Boolean> list = new ArrayList<>();
        boolean[] data;
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(readBoolean(reader));
            }
            reader.endArray();
            data = new boolean[list.size()];
            for (int i = 0; i < list.size(); i++) {
                data[i] = list.get(i);
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static String[] parseStringArray(String jsonResponse) throws IOException {
        InputStream in = new ByteArrayInputStream(jsonResponse.getBytes(UTF_8));
        return parseStringArray(in);
    }

    public static String[] parseStringArray(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        return parseStringArray(reader);
    }

    /**
     * Null elements stay as null entries and numbers are kept as their text, so [1,"a",null] gives
     * {"1", "a", null}; a boolean, object or nested array fails and the result is null.
     */
    public static String[] parseStringArray(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        List<String> list = new ArrayList<>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(readString(reader));
            }
            reader.endArray();
            return list.toArray(new String[list.size()]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Each read helper consumes exactly one value: a JSON null is skipped and returned as null,
     * and anything else goes to the matching JsonReader method, which throws if the token has the
     * wrong type.
     */
    public static String readString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        return reader.nextString();
    }

    public static Double readDouble(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        return reader.nextDouble();
    }

    /**
     * Returns a boxed Integer so that null can pass through; callers that unbox the result must
     * handle null themselves.
     */
    public static Integer readInt(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        return reader.nextInt();
    }

    public static Long readLong(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        return reader.nextLong();
    }

    /**
     * Only a JSON boolean or a JSON null is accepted here; a string such as "false" throws.
     */
    public static Boolean readBoolean(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        return reader.nextBoolean();
    }

}
