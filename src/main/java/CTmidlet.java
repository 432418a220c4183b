/*
 * Runs a MIDlet's life cycle. The first startApp shows a SplashCanvas, whose thread later calls
 * onSplashLoaded and then resumeFromSplash. initGame creates the GameCanvas and starts run() on a
 * new thread, which shows a MainCanvas intro, runs the game loop, optionally opens a redirect URL
 * and then ends the MIDlet. Product and redirect settings are held in static fields shared with
 * the other classes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CTmidlet extends MIDlet implements Runnable {

    /**
     * The intro view driven by run(); it is released and nulled once the intro loop ends.
     */
    MainCanvas currentView;

	/**
	 * Each guarded method compares one of these keys with the same-numbered
	 * SplashCanvas.checkValues entry and returns early on a mismatch. Those entries are rewritten
	 * one per splash frame by SplashCanvas.decodeNextKey.
	 */
	public static int checkKey14 = 23911;
	public static int checkKey15 = 1988;
	public static int checkKey16 = 11916;
	public static int checkKey17 = 30348;
	
    static GameCanvas gameCanvas;
    static CTmidlet instance;
    static String redirectUrl;
    /**
     * productTypes, buyUris and catalogUris are parallel to productIds, and loadProducts allocates
     * all of them to its length.
     */
    static String[] productIds;
    static int[] productTypes;
    static String[] buyUris;
    static String[] catalogUris;
	/**
	 * Zero only before the first startApp, so later calls, such as a resume after pauseApp, skip
	 * the splash and go straight to showGame.
	 */
	public static int startCount;  

    static {
        startCount = 0;
    }

    public void startApp() {
        if (startCount == 0) {
            SplashCanvas splash = new SplashCanvas(this);
            splash.startThread();
            startCount++;
        } else {
            showGame();
        }
    }

    public void pauseApp() {
		if (checkKey17 != SplashCanvas.checkValues[17]) return;
		// gameCanvas is set only by initGame, so pausing or destroying before the splash finishes
		// does nothing.
		if (gameCanvas == null) {
            return;
        }
		GameCanvas.instance.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
		if (checkKey14 != SplashCanvas.checkValues[14]) return;
		if (gameCanvas == null) {
            return;
        }
		// Only sets a flag on the canvas; notifyDestroyed is called at the end of run().
		GameCanvas.instance.exitRequested = true;
    }
	
    public void run() {
	
		 if (checkKey15 != SplashCanvas.checkValues[15]) return;
        try {
            // Intro mode 1 when MainCanvas.paused is set and no trial is stored; otherwise mode 0.
            if (MainCanvas.paused && ! ActivationManager.isTrialStored()) {
                currentView = new MainCanvas(this, gameCanvas,  1);
            } else {
                currentView = new MainCanvas(this, gameCanvas,  0);
            }
            while (! MainCanvas.fatalError) {
                // In mode 0 each image is shown for about 2 s; after the last one fatalError ends
                // the loop. For example, imageCount 3 gives about 6 s. Other modes repaint every
                // 200 ms until fatalError is set elsewhere.
                if (MainCanvas.screenMode == 0) {
                    currentView.repaint();
                    Thread.sleep(2000);
                    MainCanvas.imageIndex += 1;
                    if (MainCanvas.imageIndex >= MainCanvas.imageCount) {
                        MainCanvas.fatalError = true;
                    }
                } else {
                    currentView.repaint();
                    Thread.sleep(200);
                }
            }
            Display.getDisplay(this).setCurrent(gameCanvas);
            currentView.releaseResources();
            currentView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached even when the intro threw, so the game still runs.
        gameCanvas.gameLoop();
        gameCanvas = null;
        System.gc();
        CTmidlet.instance = null;
        System.gc();
        if (CTmidlet.redirectUrl != null) {
            CTmidlet.redirectUrl = CTmidlet.redirectUrl.trim();
            if (!CTmidlet.redirectUrl.toLowerCase().startsWith("http://")) {
                CTmidlet.redirectUrl = "http://" + CTmidlet.redirectUrl;
            }
            try {
                Thread.sleep(500);
                platformRequest(CTmidlet.redirectUrl);
                Thread.sleep(500);
            } catch (Exception e) {
            }
        }
        notifyDestroyed();
    }
	
    int getLocaleIndex() {
	 
		 if (checkKey15 != SplashCanvas.checkValues[15]) return 0;
        final String locales[] = {
            "",
            "",
            "",
            "",
            "",
            "" };
        String mt = null;
        int ret = -1;
        try {
            mt = "";
            if (mt == null || mt.trim().length() == 0) {
                mt = getAppProperty("microedition.locale");
            }
        } catch (Exception e) {
        }
        // Returns the first entry that matches the start of the locale, ignoring case. If none
        // matches, ret ends at locales.length; if the property is missing or blank, -1.
        if (mt != null && mt.trim().length() > 0) {
            for (ret = 0; ret < locales.length; ret++) {
                final String s1 = locales[ret];
                if (s1.trim().toUpperCase().equals( mt.trim().substring(0, s1.length()).toUpperCase())) {
                    return ret;
                }
            }
        }
        return ret;
    }
    int getImplMode() {
	
		 if (checkKey15 != SplashCanvas.checkValues[15]) return 0;
        int ret = 0;
        // The checks run in order, so a later match wins. A missing property gives 0, and with no
        // products loaded any value gives 0.
        final String s = getAppProperty("MG_Impl");
        if (s != null && s.length() > 0) {
            final String t = s.trim().toLowerCase();
            if (t.compareTo("") == 0) {
                ret = 2;
            }
            if (t.compareTo("static") == 0) {
                ret = 1;
            }
            if (t.compareTo("wapstatic") == 0) {
                ret = 3;
            }
            if (CTmidlet.productIds == null || CTmidlet.productIds.length == 0) {
                ret = 0;
            }
        }
        return ret;
    }
    void loadProducts() {
	
		 if (checkKey15 != SplashCanvas.checkValues[15]) return;
        // Each product id X gets its URIs from the MG_BUYURI_X and MG_CATURI_X properties.
        CTmidlet.productIds = splitCommaList(getAppProperty("MG_PRODUCTS"));
        if (CTmidlet.productIds == null || CTmidlet.productIds.length <= 0) {
            return;
        }
        CTmidlet.productTypes = new int[CTmidlet.productIds.length];
        CTmidlet.buyUris = new String[CTmidlet.productIds.length];
        CTmidlet.catalogUris = new String[CTmidlet.productIds.length];
        for (int i = 0; i < CTmidlet.productIds.length; ++i) {
            CTmidlet.buyUris[i] = getAppProperty(
                    "MG_BUYURI_" + CTmidlet.productIds[i]);
            CTmidlet.catalogUris[i] = getAppProperty(
                    "MG_CATURI_" + CTmidlet.productIds[i]);
            // A later match overrides an earlier one, and ids that match nothing keep the array's
            // default of 0.
            if (CTmidlet.productIds[i].equals("")) {
                CTmidlet.productTypes[i] = 0;
            }
            if (CTmidlet.productIds[i].equals("")) {
                CTmidlet.productTypes[i] = 1;
            }
            if (CTmidlet.productIds[i].equals("")) {
                CTmidlet.productTypes[i] = 2;
            }
            if (CTmidlet.productIds[i].equals("LOG")) {
                CTmidlet.productTypes[i] = 3;
            }
        }
    }
    String[] splitCommaList(final String s) {
	
		 if (checkKey16 != SplashCanvas.checkValues[16]) return null;
        // Null or empty input gives null rather than an empty array.
        if (s == null || s.equals("")) {
            return null;
        }
        int cnt = 0;
        String buffer = "";
        String temp = s;
        String oneString = null;
        do {
            // First pass: each piece up to a comma is tested, and kept pieces are appended with a
            // trailing comma. The second pass relies on that trailing comma when it cuts at
            // indexOf(',').
            if (temp.indexOf(',') != -1) {
                oneString = temp.substring(0, temp.indexOf(','));
                if (("").indexOf(oneString) != -1) {
                    ++cnt;
                    buffer = buffer + oneString + ',';
                }
                temp = temp.substring(temp.indexOf(',') + 1);
            } else {
                if (("").indexOf(temp) != -1) {
                    ++cnt;
                    buffer = buffer + temp + ',';
                }
                temp = null;
            }
        } while (temp != null);
        // Second pass: cuts the buffer back into exactly cnt pieces in their original order.
        final String[] list = new String[cnt];
        for (int i = 0; i < list.length; ++i) {
            list[i] = buffer.substring(0, buffer.indexOf(','));
            buffer = buffer.substring(buffer.indexOf(',') + 1);
        }
        return list;
    }

    public void initGame() {
	
		 if (checkKey15 != SplashCanvas.checkValues[15]) return;
        // Runs once; later calls return before touching the shared statics.
        if (instance != null) {
            return;
        }
		instance = this;
		CTmidlet.redirectUrl = null;
		CTmidlet.productIds = null;
		CTmidlet.productTypes = null;
		CTmidlet.buyUris = null;
		CTmidlet.catalogUris = null;
		gameCanvas = new GameCanvas(CTmidlet.instance);
        // Gives up without starting the thread if the canvas did not set its static instance.
        if (gameCanvas == null || GameCanvas.instance == null) {
            return;
        }
		final Thread t = new Thread(instance);
        t.start();
	}

    public void showGame() {
	
		 if (checkKey14 != SplashCanvas.checkValues[14]) return;
	    if (gameCanvas == null) {
            return;
        }
			GameCanvas.instance.showNotify();
	}

	/**
	 * SplashCanvas.notifyMidlet calls this before resumeFromSplash, so gameCanvas exists by the
	 * time showGame runs.
	 */
	public void onSplashLoaded() {
	
		 if (checkKey16 != SplashCanvas.checkValues[16]) return;
		initGame();
	}

	public void resumeFromSplash() {
	
		 if (checkKey14 != SplashCanvas.checkValues[14]) return;
		showGame();
	}
}
