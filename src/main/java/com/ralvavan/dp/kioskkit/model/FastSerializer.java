/*
 * Converts objects to and from byte arrays with the FST library through one shared static
 * configuration, which has ZavePart registered when the class loads. Each direction has an
 * overload that passes Object.class as the type hint. Null input yields null. toByteArray also
 * yields null when writing throws an IOException, and fromByteArray yields null when reading
 * throws any Exception; in both cases the stack trace is printed first. Callers therefore have to
 * treat null as failure.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.utils.zave.ZavePart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

/**
 * This class is a wrapper of fast serialization library.
 * It comes to know how to serialize and deserialize objects to and from byte arrays.
 */
public class FastSerializer {

    private static FSTConfiguration conf = FSTConfiguration.createDefaultConfiguration();

    static {
        // The registration runs in the static initializer, so writing and reading share it.
        conf.registerClass(ZavePart.class);
    }

    public static byte[] toByteArray(Object data) {
        return toByteArray(data, Object.class);
    }

    public static byte[] toByteArray(Object data, Class c) {
        byte[] res = null;
        if (data != null) {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            FSTObjectOutput output = conf.getObjectOutput(bout);

            try {
                output.writeObject(data, c);
                output.flush();
                // The bytes are read only after flush, because FST buffers output internally and
                // the array could otherwise be incomplete.
                res = bout.toByteArray();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(bout);
            }
        }
        return res;
    }

    public static Object fromByteArray(byte[] data) {
        return fromByteArray(data, Object.class);
    }

    public static Object fromByteArray(byte[] data, Class c) {
        Object res = null;
        if (data != null) {
            ByteArrayInputStream input = new ByteArrayInputStream(data);

            FSTObjectInput oin = conf.getObjectInput(input);

            try {
                res = oin.readObject(c);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(input);
            }
        }
        return res;
    }
}
