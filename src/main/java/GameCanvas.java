import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: owns the sound player and runs the game loop.
 */
public class GameCanvas extends Canvas {

	public static GameCanvas instance;
	CTmidlet midlet;
	SoundPlayer soundPlayer;
	volatile boolean exitRequested = false;
	volatile boolean gameLoopEnded = false;
	/* sound requests read by SoundPlayer: command 3 plays table entry soundIndex, command 5 stops */
	volatile int soundCommand;
	volatile int soundIndex = -1;
	/* saveData[0]: sound on (1) or off (0) */
	byte[] saveData = {1};

	public GameCanvas(CTmidlet midlet) {
		instance = this;
		this.midlet = midlet;
		setFullScreenMode(true);
		soundPlayer = new SoundPlayer();
		soundPlayer.initPlayers();
		// the full game needs activation
		MainCanvas.paused = true;
	}

	void requestSound(int command, int index) {
		soundIndex = index;
		soundCommand = command;
		soundPlayer.notifyPlayer();
	}

	public void gameLoop() {
		soundPlayer.preloadAll();
		requestSound(3, 0);
		while (!exitRequested) {
			repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		gameLoopEnded = true;
		requestSound(5, -1);
	}

	protected void hideNotify() {
		requestSound(5, -1);
	}

	protected void showNotify() {
		if (Display.getDisplay(midlet).getCurrent() == this) {
			requestSound(3, 0);
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
