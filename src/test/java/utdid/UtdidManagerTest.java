/*
 * Checks the order in which UtdidManager finds a device id: the in-memory id, then the stored one,
 * then the system setting, else the Android id, which also sends one EventReporter log carrying
 * the given fields.
 */
package utdid;

import static org.junit.Assert.*;

import android.content.Context;
import android.provider.Settings;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.startup.DeviceIdSource;
import app.startup.DeviceStore;

@RunWith(RobolectricTestRunner.class)
public class UtdidManagerTest {

	@Test
	public void memoryThenStoreThenSystemElseReportAndSettings() {
		Context c = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
		DeviceIdSource.setId("");
		try {
			assertEquals("aid", UtdidManager.getUtdid(c, Collections.singletonMap("tid", "t1")));
			String msg = ShadowLog.getLogsForTag("EventReporter").get(0).msg;
			// | binds tighter than &&, so the message must hold tid=t1 and an empty userId before
			// a comma or the closing brace.
			assertTrue(msg, msg.contains("tid=t1") && msg.contains("userId=,") | msg.contains("userId=}"));
			Settings.System.putString(c.getContentResolver(), "utdid_system_id", "sys");
			assertEquals("sys", UtdidManager.getUtdid(c, null));
			DeviceStore.put(c, "store");
			assertEquals("store", UtdidManager.getUtdid(c, null));
			DeviceIdSource.setId("mem");
			assertEquals("mem", UtdidManager.getUtdid(c, null));
		} finally {
			DeviceIdSource.setId(null);
		}
		// Only the first call, which fell back to the Android id, reported.
		assertEquals(1, ShadowLog.getLogsForTag("EventReporter").size());
	}
}
