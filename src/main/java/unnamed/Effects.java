/*
 * Sound through javax.microedition.media: construction prepares a player for each sound resource,
 * play starts one while the sound flag (GameSession bit 4) is on, and stop stops them all. A sound
 * that the device cannot prepare stays silent.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class Effects {
	private static final int[] SOUND_IDS = {104, 110};
	private static Player[] players = new Player[SOUND_IDS.length];

	Effects() {
		for (int i = 0; i < SOUND_IDS.length; i++) {
			try {
				players[i] = Manager.createPlayer(ResourceLoader.openStream(SOUND_IDS[i]), "audio/x-wav");
				players[i].realize();
			} catch (Exception ex) {
				players[i] = null;
			}
		}
	}

	static void play(int id) {
		if (!GameSession.hasFlag(4)) {
			return;
		}
		stop();
		for (int i = 0; i < SOUND_IDS.length; i++) {
			if (SOUND_IDS[i] == id && players[i] != null) {
				try {
					players[i].start();
				} catch (Exception ex) {
				}
			}
		}
	}

	static void stop() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				try {
					players[i].stop();
				} catch (Exception ex) {
				}
			}
		}
	}
}
