/*
 * Gives Gson a String adapter that reads a JSON null as an empty string; every other type is left
 * to Gson's other factories. The one StringAdapter object serves every Gson instance this factory
 * is registered with.
 */
package com.prirovia.common.http

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads a JSON null where a String is expected as "".
 */
class NullStringToEmptyAdapterFactory : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null makes Gson try its next factory. Only the exact type String gets this
        // adapter.
        if (type.rawType != String::class.java) return null
        @Suppress("UNCHECKED_CAST")
        return StringAdapter as TypeAdapter<T>
    }

    private object StringAdapter : TypeAdapter<String>() {
        override fun read(reader: JsonReader): String {
            if (reader.peek() == JsonToken.NULL) {
                // The null token must be consumed, or the reader stays on it and the next read
                // fails.
                reader.nextNull()
                return ""
            }
            // nextString also accepts a JSON number and returns its text.
            return reader.nextString()
        }

        override fun write(writer: JsonWriter, value: String?) {
            // A null value is written as JSON null, not as an empty string.
            writer.value(value)
        }
    }
}

/**
 * The form with a type argument, NullStringToEmptyAdapterFactory<T>(), that callers also use.
 */
@Suppress("FunctionName")
fun <T> NullStringToEmptyAdapterFactory(): NullStringToEmptyAdapterFactory = NullStringToEmptyAdapterFactory()
