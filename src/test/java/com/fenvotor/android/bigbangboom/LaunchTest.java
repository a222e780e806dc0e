/*
 * Launches App through Host and checks how it starts: a splash scene first, then the main menu
 * after at least a second, with four buttons and the ad strip starting where the game view ends.
 * It also checks that the game still takes taps after its surface is destroyed and created again.
 */
package com.fenvotor.android.bigbangboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.fenvotor.android.kernel.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	Host host;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void splashThenMainMenuAboveTheAdStrip() throws Exception {
		long start = System.currentTimeMillis();
		host = new Host();
		host.waitFor(() -> host.scene() != null, 2000);
		assertNotSame(App.menu, host.scene());
		host.waitScene(App.menu);
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertEquals(4, host.buttons());
		assertEquals(host.kernel.getBottom(), host.kernel.ad_layout.getTop());
		assertNotNull(host.kernel.fenvotor_ad.getDrawable());
	}

	@Test
	public void theGameRunsOnWhenTheAppComesBack() throws Exception {
		host = new Host();
		host.waitScene(App.menu);
		// A device destroys and then recreates the surface when the app goes away and comes back.
		host.kernel.surfaceDestroyed(host);
		host.kernel.surfaceCreated(host);
		host.tapButton(0);
		host.waitScene(App.levelmenu);
	}
}
