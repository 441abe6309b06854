package com.alsatix.salestool.util;

import static org.junit.Assert.assertEquals;

import com.alsatix.salestool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {

    @Test
    public void unzipsTheServersZlibAnswer() throws Exception {
        String host = RuntimeEnvironment.getApplication().getString(R.string.default_sync_host);
        String json = "[{\"id\":\"1\",\"host\":\"" + host + "\"}]";
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
            out.write(json.getBytes("UTF-8"));
        }
        assertEquals(json, ZipUtil.unzip(zipped.toByteArray()).toString());
    }
}
