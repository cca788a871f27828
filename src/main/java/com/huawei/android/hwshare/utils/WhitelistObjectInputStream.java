/*
 * Deserializes objects from a peer's stream, but refuses any class whose name is not in a fixed
 * list, so a stream naming another class fails with InvalidClassException before that class is
 * resolved.
 */
package com.huawei.android.hwshare.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

/**
 * Reads objects that a peer device sent: only the share payload classes and byte arrays.
 */
public class WhitelistObjectInputStream extends ObjectInputStream {
    /**
     * Names are matched exactly; "[B" is the JVM name of byte[].
     */
    private static final List<String> ALLOWED_CLASSES = Arrays.asList(
            "com.huawei.android.hwshare.file.ShareFaInfo",
            "com.huawei.android.hwshare.file.DirectArrivalUriInfo",
            "[B");

    public WhitelistObjectInputStream(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (!ALLOWED_CLASSES.contains(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "not allowed");
        }
        return super.resolveClass(desc);
    }
}
