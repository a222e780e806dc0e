package com.fenvotor.android.bigbangboom;

import com.fenvotor.android.kernel.Host;
import com.fenvotor.android.kernel.InformationScene;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tests that start where a user starts: App launched, the splash over, the main menu showing. */
@RunWith(RobolectricTestRunner.class)
public abstract class FromMainMenu {
	Host host;

	@Before
	public void launch() throws Exception {
		GameOptionsScene.FX = GameOptionsScene.MUSIC = false;
		host = new Host();
		host.waitScene(App.menu);
	}

	@After
	public void close() {
		host.close();
	}

	/** Taps main menu button 1, 2 or 3 and waits for the screen it opens. */
	InformationScene open(int button) throws Exception {
		host.tapButton(button);
		host.waitFor(() -> host.scene() != App.menu, 3000);
		host.waitScene(host.scene());
		return (InformationScene) host.scene();
	}

	/** Points the plain HTTP proxy at a port that nothing listens on: only HTTPS reaches the server. */
	static void closePlainHttp() throws IOException {
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", "" + free.getLocalPort());
		}
	}
}
