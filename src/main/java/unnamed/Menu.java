/*
 * The exit: building one, when the player confirms Exit, ends the MIDlet through exitApp. While it
 * stands, the main menu draws nothing more.
 */
package unnamed;

final class Menu {
	static Menu current;

	Menu() {
		current = this;
		AppLauncher.midlet.exitApp();
	}
}
