import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Pause, resume and destroy of the running game, as the phone calls them. */
public class LifecycleTest {

    @Test
    public void pauseStopsSoundResumePlaysItDestroyEndsTheMidlet() throws Exception {
        Object game = ActivatedStartTest.startActivated();
        Object sound = Phone.get(game, "soundPlayer");

        Phone.access().pauseApp();
        Phone.await("the sound to stop", () -> (Integer) Phone.get(sound, "currentIndex") == -1);
        assertNotEquals(Player.STARTED, ActivatedStartTest.menuMusicState(game));

        Phone.access().startApp();
        Phone.await("the menu music again", () -> ActivatedStartTest.menuMusicState(game) == Player.STARTED);

        Phone.access().destroyApp(true);
        Phone.await("the game loop to end", () -> (Boolean) Phone.get(game, "gameLoopEnded"));
        Phone.await("the MIDlet to end", Phone::ended);
        assertNull(Phone.get("CTmidlet", "gameCanvas"));
    }
}
