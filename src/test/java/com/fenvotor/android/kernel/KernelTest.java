/*
 * Checks that a MenuScene given three buttons and no column count, once shown by the Host, puts
 * every button at the same top edge with each right edge within the kernel's width.
 */
package com.fenvotor.android.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvotor.android.bigbangboom.App;
import com.fenvotor.android.bigbangboom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KernelTest {

	@Test
	public void aMenuWithoutColumnsPutsItsButtonsInOneRowOnScreen() throws Exception {
		Host host = new Host();
		try {
			host.waitScene(App.menu);
			MenuScene m = new MenuScene();
			for (int i = 0; i < 3; i++)
				m.addButton(R.drawable.icon_0 + i);
			host.kernel.setScene(m);
			host.waitScene(m);
			float top = Host.get(m.buttons.get(0), "top");
			for (int i = 0; i < 3; i++) {
				// A delta of 0 demands exactly the same top for every button, the first included.
				assertEquals(top, Host.get(m.buttons.get(i), "top"), 0);
				assertTrue(Host.get(m.buttons.get(i), "right") <= host.kernel.width);
			}
		} finally {
			host.close();
		}
	}
}
