/*
 * Plays game sounds on a background thread that sleeps until GameCanvas signals a command.
 * GameCanvas sets soundCommand and soundIndex and calls notifyPlayer. run takes the command,
 * resets it to -1, starts or stops a sound, then waits again. initPlayers must run first, since it
 * allocates the players and starts the thread. preloadAll and notifyPlayer do nothing before that.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * This class manages all the sounds used by the game.
 */
class SoundPlayer extends Thread {

	// array structure: resource path, content type, loop sound ? (0-no-1-yes), priority
	Object[] mediaTable = {"/menu.mid", "audio/midi", new Integer(0), new Integer(0), "/trophyroom.mid", "audio/midi", new Integer(0), new Integer(1),
		"/win.mid", "audio/midi", new Integer(0), new Integer(2), "/lose.mid", "audio/midi", new Integer(0), new Integer(3),
		"/arranque.amr", "audio/amr", new Integer(0), new Integer(10), "/beep_countdown.amr", "audio/amr", new Integer(0), new Integer(12), "/beep_start.amr", "audio/amr", new Integer(0), new Integer(11),
		"/caida.amr", "audio/amr", new Integer(0), new Integer(19),
		"/caida_baja_altura.amr", "audio/amr", new Integer(0), new Integer(20),
		"/choque_corto.amr", "audio/amr", new Integer(0), new Integer(17),
		"/choque_largo.amr", "audio/amr", new Integer(0), new Integer(16),
		"/derrape.amr", "audio/amr", new Integer(0), new Integer(23),
		"/get_ethnic.amr", "audio/amr", new Integer(0), new Integer(13), "/get_flag.amr", "audio/amr", new Integer(0), new Integer(15),
		"/get_icon.amr", "audio/amr", new Integer(0), new Integer(14), "/jump.amr", "audio/amr", new Integer(0), new Integer(22),
		"/turbo.amr", "audio/amr", new Integer(0), new Integer(21),
		"/sand_trap.amr", "audio/amr", new Integer(0), new Integer(18)
	};
	volatile SoundPlayer instance;
	volatile int currentIndex;
	volatile int lastIndex;
	Player[] players;
	long nextPlayTime;
	boolean started = false;
	public static int guardKey18 = 16722;
	public static int guardKey19 = 1953;

	SoundPlayer() {
		instance = this;
	}

	public void initPlayers() {
		if (guardKey18 != SplashCanvas.checkValues[18]) {
			return;
		}
		currentIndex = -1;
		lastIndex = currentIndex;
		nextPlayTime = 0;
		// Holds one slot per four-entry group of mediaTable, filled lazily by realizePlayer.
		players = new Player[mediaTable.length / 4];
		// Cleared before the thread starts, so the first loop pass finds no command and waits.
		GameCanvas.instance.soundCommand = -1;
		instance.start();
		started = true;
	}

	public void preloadAll() {
		if (guardKey18 != SplashCanvas.checkValues[18]) {
			return;
		}
		if (!started) {
			return;
		}
		System.gc();
		for (int i = 0; i < (mediaTable.length / 4); i++) {
			realizePlayer(i);
		}
	}

	/**
	 * Creates and realizes a player only while its slot is empty, so repeated calls cost little. A
	 * failure leaves the slot null.
	 */
	private void realizePlayer(int index) {
		if (guardKey18 != SplashCanvas.checkValues[18]) {
			return;
		}
		if (players[index] == null) {

			try {
				if (!((String) mediaTable[index * 4 + 0]).equals("")) {
					players[index] = Manager.createPlayer(
							new Object().getClass().getResourceAsStream(
							(String) mediaTable[index * 4 + 0]),
							(String) mediaTable[index * 4 + 1]);
					players[index].realize();
					if (((Integer) mediaTable[index * 4 + 2]).intValue() == 1) {
						players[index].setLoopCount(-1);
					}
				}
			} catch (Exception e) {

			}
			System.gc();
		}
	}

	/**
	 * AMR players are only stopped and rewound, so they can be started again. Other players are
	 * closed and their slot emptied, to be recreated by realizePlayer later. The stopped index is
	 * kept in lastIndex.
	 */
	private void stopCurrent(boolean unload) {
		if (guardKey19 != SplashCanvas.checkValues[19]) {
			return;
		}
		if (currentIndex != -1) {
			if (((String) mediaTable[currentIndex * 4 + 1]) == "audio/amr") {
				try {
					players[currentIndex].stop();
				} catch (Exception e) {
				}
				try {
					players[currentIndex].setMediaTime(-1);
				} catch (Exception e) {
				}
			} else {
				try {
					players[currentIndex].close();
				} catch (Exception e) {
				}
				players[currentIndex] = null;
				System.gc();
			}
			lastIndex = currentIndex;
			currentIndex = -1;
		}

	}

	private void playSound(int index, int mode) {
		if (guardKey19 != SplashCanvas.checkValues[19]) {
			return;
		}
		try {
			realizePlayer(index);
			// only mode 3 starts playback
			if (mode == 3) {
				// Switching sounds stops the current one first. If the requested sound is the one
				// stopped earlier, its player may have been closed, so it is created again. After
				// the start, the previous sound's player is recreated so it is ready for a later
				// request.
				if (currentIndex != index) {
					stopCurrent(false);
					if (index == lastIndex) {
						realizePlayer(index);
					}
				}
				players[index].start();
				if (lastIndex != -1) {
					realizePlayer(lastIndex);
				}
				currentIndex = index;
			}
		} catch (Exception e) {
		}
	}

	public void notifyPlayer() {
		if (guardKey18 != SplashCanvas.checkValues[18]) {
			return;
		}
		if (!started) {
			return;
		}
		if (GameCanvas.instance.soundCommand != -1) {
			try {
				synchronized (instance) {
					instance.notify();
				}
			} catch (Exception e) {
			}
			Thread.yield();
		}
	}

	public void run() {
		if (guardKey19 != SplashCanvas.checkValues[19]) {
			return;
		}
		for (;;) {
			int command = GameCanvas.instance.soundCommand;
			GameCanvas.instance.soundCommand = -1;
			if (!GameCanvas.instance.gameLoopEnded) {

				// A sound starts only when saveData[0] is 1 and the command is 3. It plays if 500
				// ms have passed since the last start, if currentIndex is -1, or if its priority
				// number is lower than the current sound's. For example, priority 10 interrupts 19
				// at once, but a 19 request while 10 plays waits out the 500 ms.
				if (GameCanvas.instance.saveData[0] == 1 && (command == 3)) {
					// Play a sound on request
					if (GameCanvas.instance.soundIndex != -1) {
						if ((nextPlayTime < System.currentTimeMillis()
								|| currentIndex == -1 || ((Integer) mediaTable[GameCanvas.instance.soundIndex * 4 + 3]).intValue() < ((Integer) mediaTable[currentIndex * 4 + 3]).intValue())) {
							playSound(GameCanvas.instance.soundIndex, 3);
							nextPlayTime = System.currentTimeMillis() + 500L;
						}
					}
				}
			}

			// Command 5 stops playback and, while the game loop still runs, recreates the stopped
			// sound's player.
			if (command == 5) {
				stopCurrent(true);
				if (lastIndex != -1 && !GameCanvas.instance.gameLoopEnded) {
					realizePlayer(lastIndex);
				}
			}

			// Sleeps only if no new command arrived during this pass, so a command set meanwhile
			// is handled without waiting.
			if (GameCanvas.instance.soundCommand == -1) {
				try {
					synchronized (instance) {
						instance.wait();
					}
				} catch (Exception e) {
				}
			}

		}
	}
}
