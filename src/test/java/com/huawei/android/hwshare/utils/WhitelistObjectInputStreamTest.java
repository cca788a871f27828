/*
 * Round-trips objects through FaUtils.serialize and FaUtils.deserialize. A DirectArrivalUriInfo
 * comes back with its content info, while an ArrayList comes back as null.
 */
package com.huawei.android.hwshare.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.android.hwshare.file.DirectArrivalUriInfo;
import com.huawei.android.hwshare.file.FaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WhitelistObjectInputStreamTest {
    @Test
    public void readsSharedLinkAndRefusesOtherClasses() {
        DirectArrivalUriInfo link = new DirectArrivalUriInfo("com.example.caller", 1, null, "https://example.org", new byte[]{1});
        Object read = FaUtils.deserialize(FaUtils.serialize(link));
        assertEquals("https://example.org", ((DirectArrivalUriInfo) read).getSharingContentInfo());

        // The refusal shows as a null result, not as an exception.
        assertNull(FaUtils.deserialize(FaUtils.serialize(new ArrayList<>())));
    }
}
