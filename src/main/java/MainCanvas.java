/*
 * Draws a full-screen splash image or a four-state activation menu, and drives that menu from the
 * soft keys. The config resource read at construction fills the shared static fields (selected
 * index, trial flag, URLs, labels, messages) that ActivationManager and ActivationTask later read.
 * menuState and menuItems are also shared with ActivationTask, which moves the menu to state 2 or
 * 3 from its own thread. Most methods return at once unless a guardKey field equals the matching
 * SplashCanvas.checkValues entry.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainCanvas extends Canvas {

	public static boolean fatalError = false;
	public static boolean ready = false;
	public static boolean paused = ready;
	/* GFX */
	public static boolean imagesLoaded = ready;
	Image[] splashImages = null;
	public static int imageCount = 2;
	public static int imageIndex = 0;
	/* Screen System */
	public static int screenMode = 0;
	public static int menuState = 0;
	public static int selectedIndex = 0;
	public static String trialFlag;
	public static String[] urls;
	public static String[] labels;
	public static String[] messages;
	public static String extraText;
	/**
	 * There is one row per menuState, holding text, left soft-key label and right soft-key label.
	 * loadConfig appends to the text of rows 0 and 1, and ActivationTask sets the text of rows 2
	 * and 3.
	 */
	public static String[][] menuItems = {{"", "确认", "退出"}, {"", "重试", "退出"}, {"", "确认", "退出"}, {"", "继续", ""}};
	/* Screen */
	Displayable displayable;
	MIDlet midlet;
	public static boolean swapSoftKeys = false;
	/**
	 * These values are fixed when the canvas is built, so swapSoftKeys must be set before
	 * construction.
	 */
	int softKeyLeft = swapSoftKeys ? 22 : 6;
	int softKeyRight = swapSoftKeys ? 21 : 7;
	int animationTick = 0;
	public static int guardKey8 = 37120;
	public static int guardKey9 = 36329;
	public static int guardKey10 = 24334;
	public static int guardKey11 = 2727;
	public static int guardKey12 = 7774;
	public static int guardKey13 = 34779;

	public MainCanvas(MIDlet midlet, Displayable displayable, int type) {
		// set vars
		this.midlet = midlet;

		this.displayable = displayable;
		// screenMode is static and shared by every canvas. Any type other than 0 (splash) or 1
		// (menu) sets fatalError.
		this.screenMode = type;

		if (type != 0 && type != 1) {
			fatalError = true;
		}

		this.setFullScreenMode(true);
		this.loadImages();
		this.loadConfig();

		Display.getDisplay(CTmidlet.instance).setCurrent(this);
	}

	public void loadConfig() {
		if (guardKey10 != SplashCanvas.checkValues[10]) {
			return;
		}
		try {
			// The resource is read line by line: one ignored line, then the selected index ("0" to
			// "2", anything else meaning 0), the trial flag, three URLs, three labels, three
			// messages and the extra menu text. An exception here is only printed, leaving the
			// later fields unset.
			InputStream xJoy = "".getClass().getResourceAsStream("/xjoys");
			RecordStorage.readLine(xJoy);

			// get selected index
			String level = RecordStorage.readLine(xJoy);
			if (level.equals("0")) {
				selectedIndex = 0;
			} else if (level.equals("1")) {
				selectedIndex = 1;
			} else if (level.equals("2")) {
				selectedIndex = 2;
			} else {
				selectedIndex = 0;
			}

			trialFlag = RecordStorage.readLine(xJoy);

			// get urls
			urls = new String[3];
			for (int x = 0; x < 3; x++) {
				urls[x] = RecordStorage.readLine(xJoy);
			}

			// get labels
			labels = new String[3];
			for (int x = 0; x < 3; x++) {
				labels[x] = RecordStorage.readLine(xJoy);
			}

			// get messages
			messages = new String[3];
			for (int x = 0; x < 3; x++) {
				messages[x] = RecordStorage.readLine(xJoy);
			}

			// get extra menu text
			extraText = RecordStorage.readLine(xJoy);

			// Append the selected label to the first menu text
			menuItems[0][0] += labels[selectedIndex];

			// Append the extra text to the retry menu text
			menuItems[1][0] += extraText;

			xJoy.close();
			xJoy = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void releaseResources() {
		if (guardKey10 != SplashCanvas.checkValues[10]) {
			return;
		}
		splashImages = null;
		urls = null;
		labels = null;
		messages = null;
		menuItems = null;

	}

	public void paint(Graphics g) {
		if (guardKey12 != SplashCanvas.checkValues[12]) {
			return;
		}
		//draw splash screen or menu
		if (screenMode == 0) {
			drawSplash(g);
		} else if (screenMode == 1) {
			drawMenu(g);
		}
	}

	public void keyPressed(int key) {
		if (guardKey8 != SplashCanvas.checkValues[8]) {
			return;
		}

		// Folds negative key codes onto the positive soft-key values, so -6 is treated like 6 when
		// softKeyLeft is 6.
		if (Math.abs(key) == softKeyLeft) {
			key = softKeyLeft;
		}
		if (Math.abs(key) == softKeyRight) {
			key = softKeyRight;
		}

		if (screenMode == 1) {
			// State 0: left starts activation and shows waiting state 1, right quits. State 1:
			// only quitting is allowed. State 2: left returns to state 0. State 3: left switches
			// to the splash screen.
			switch (menuState) {
				case 0:
					if (key == softKeyLeft) {
						menuState = 1;
						startActivation();
					} else if (key == softKeyRight) {
						midlet.notifyDestroyed();
					}
					break;
				case 1:
					if (key == softKeyRight) {
						midlet.notifyDestroyed();
					}
					break;

				case 2:
					if (key == softKeyLeft) {
						menuState = 0;
					} else if (key == softKeyRight) {
						midlet.notifyDestroyed();
					}
					break;

				case 3:
					if (key == softKeyLeft) {
						screenMode = 0;
					}
					break;
			}
		}
	}

	public void keyReleased(int key) {
		if (guardKey11 != SplashCanvas.checkValues[11]) {
			return;
		}
	}

	void startActivation() {
		if (guardKey8 != SplashCanvas.checkValues[8]) {
			return;
		}
		new ActivationTask();
	}

	void loadImages() {
		if (guardKey11 != SplashCanvas.checkValues[11]) {
			return;
		}
		try {
			splashImages = new Image[imageCount];
			for (int x = 0; x < imageCount; x++) {
				splashImages[x] = Image.createImage("/logo" + x + ".png");
			}
		} catch (Exception e) {
			System.out.println("there is a error when loading the splash img:" + e.toString());
		}
	}

	void drawSplash(Graphics g) {
		if (guardKey8 != SplashCanvas.checkValues[8]) {
			return;
		}
		try {
			g.setColor(0x00FFFFFF);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			g.drawImage(splashImages[imageIndex], g.getClipWidth() / 2, g.getClipHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		} catch (Exception e) {
		}
	}

	void drawMenu(Graphics g) {
		if (guardKey8 != SplashCanvas.checkValues[8]) {
			return;
		}
		if (menuState == 1) {
			// While in state 1 the tick counts 1 to 6 and wraps (7 becomes 1), giving one to six
			// trailing dots. Any other state resets it to 0.
			animationTick++;
		} else {
			animationTick = 0;
		}

		while (animationTick > 6) {
			animationTick -= 6;
		}

		g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
		g.setColor(0);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		g.setColor(0xFFFFFF);

		String text = menuItems[menuState][0];
		if (menuState == 1 && animationTick > 0) {
			for (int x = 0; x < animationTick; x++) {
				text += (".");
			}
		}
		drawWrappedText(g, text, 20, 30, 0xffffff);

		// With swapSoftKeys set, the two labels trade sides to match the swapped softKeyLeft and
		// softKeyRight codes.
		g.drawString(swapSoftKeys ? menuItems[menuState][2] : menuItems[menuState][1], 2, g.getClipHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString(swapSoftKeys ? menuItems[menuState][1] : menuItems[menuState][2], g.getClipWidth() - 2, g.getClipHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Wraps one character at a time, so text without spaces still breaks. The right limit leaves a
	 * margin equal to x: a clip width of 176 with x of 20 gives a limit of 156. Each new line
	 * moves down by the font height plus 4.
	 */
	public void drawWrappedText(Graphics graphics, String text, int x, int y, int color) {
		if (guardKey9 != SplashCanvas.checkValues[9]) {
			return;
		}

		Font font = graphics.getFont();
		int height = graphics.getFont().getHeight();
		int maxDrawX = graphics.getClipWidth() - x;

		int length = text.length();

		int drawX = x;
		int drawY = y;

		graphics.setColor(color);

		for (int i = 0; i < length; i++) {
			String c = text.substring(i, i + 1);
			int charWidth = font.stringWidth(c);

			if (drawX + charWidth > maxDrawX) {
				drawX = x;
				drawY += height + 4;
			}

			graphics.drawString(c, drawX, drawY, 0);
			drawX += charWidth;
		}
	}
}
