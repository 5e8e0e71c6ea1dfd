package com.mitario.baseapp.api;

import android.util.JsonReader;

import java.io.IOException;

/**
 * Implemented by objects that can fill themselves from a JsonReader.
 */
public interface Parseable<T extends Parseable> {
    // Reads the object's fields from the reader.
    T parseObj(JsonReader reader) throws IOException;
}
