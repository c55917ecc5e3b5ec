/*
 * Turns a Serializable object into Base64 text and back. obj2Str writes the object with Java
 * serialization and encodes the bytes; str2Obj decodes the text and reads the object back. Both
 * bad Base64 and unknown classes are reported as IOException, so callers handle one exception
 * type.
 */
package com.elvanix.patient.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象与字符串互转（Java 序列化后 Base64），便于存入 SharedPreferences
 */
public class SerializableUtil {

    public static String obj2Str(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        // An object that is not Serializable makes writeObject throw NotSerializableException,
        // which is an IOException.
        oos.writeObject(obj);
        // Closing flushes the stream's buffered data into bos before its bytes are taken.
        oos.close();
        // DEFAULT inserts line breaks in long output, and decoding with DEFAULT accepts them.
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * null 或空串得到 null
     */
    public static Object str2Obj(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("not Base64", e);
        }
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            // The stream is closed whether reading succeeds or fails.
            ois.close();
        }
    }
}
