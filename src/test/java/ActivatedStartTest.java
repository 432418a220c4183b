import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** A start with the activation stored: the two logos, then the game canvas with the menu music. */
public class ActivatedStartTest {

    static Object startActivated() throws Exception {
        Phone.start();
        // the activation flag as RecordStorage.saveTrialFlag stores it, before CTmidlet.run reads it
        Phone.call("RecordStorage", "writeRecord", "XJOYS", new byte[10]);
        Phone.await("the first logo", () -> Phone.showing("MainCanvas"));
        assertEquals(0, Phone.get("MainCanvas", "screenMode"));
        Phone.await("the second logo", () -> (Integer) Phone.get("MainCanvas", "imageIndex") == 1);
        Phone.await("the game canvas", () -> Phone.showing("GameCanvas"));
        Object game = Phone.display().getCurrent();
        Phone.await("the menu music", () -> menuMusicState(game) == Player.STARTED);
        return game;
    }

    static int menuMusicState(Object game) throws Exception {
        Player player = ((Player[]) Phone.get(Phone.get(game, "soundPlayer"), "players"))[0];
        return player == null ? -1 : player.getState();
    }

    @Test
    public void logosThenGameCanvasWithMenuMusic() throws Exception {
        Object game = startActivated();
        assertSame(game, Phone.get("GameCanvas", "instance"));
        assertEquals(0, Phone.get(Phone.get(game, "soundPlayer"), "currentIndex"));
    }
}
