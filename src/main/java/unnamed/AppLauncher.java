/*
 * Starts the MIDlet through its subscription check, and keeps it so that the game can end it;
 * shutdown stops the sound and writes out the record stores.
 */
package unnamed;

import com.ea.game.MainMIDlet;

public final class AppLauncher {
	static MainMIDlet midlet;

	public static void launch(MainMIDlet midlet, MainMIDlet app) {
		AppLauncher.midlet = midlet;
		app.startWithSubscriptionCheck(false);
	}

	public static void shutdown() {
		Effects.stop();
		Storage.instance().flush();
	}
}
