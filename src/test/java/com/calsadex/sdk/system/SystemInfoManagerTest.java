package com.calsadex.sdk.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoManagerTest {

    @Test
    public void defaultsAreWrittenOnceAndChangesSurviveANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SystemInfoManager.class, "sInstance", null);
        SystemInfoManager first = SystemInfoManager.getInstance(context);
        assertEquals("08", first.getString("INFO_ENUM_KEY"));
        assertNull(first.getString("NO_SUCH_KEY"));

        first.setString("INFO_ENUM_KEY", "10");
        ReflectionHelpers.setStaticField(SystemInfoManager.class, "sInstance", null);
        SystemInfoManager second = SystemInfoManager.getInstance(context);
        assertEquals("10", second.getString("INFO_ENUM_KEY"));
        assertEquals("01,02", second.getString("INFO_ENUM_ICC"));
    }
}
