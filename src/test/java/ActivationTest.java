import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/** Activation through the gateway stand-in, from the prompt to the game canvas. */
public class ActivationTest {

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    static int menuState() throws Exception {
        return (Integer) Phone.get("MainCanvas", "menuState");
    }

    /** Starts the MIDlet with the JAD naming the gateway port, and waits for the activation prompt. */
    static void startAtPrompt(int port) throws Exception {
        Phone.start("WAP-Gateway: 127.0.0.1:" + port);
        Phone.await("the activation prompt", () -> Phone.showing("MainCanvas"));
        assertEquals(1, Phone.get("MainCanvas", "screenMode"));
    }

    /** Presses 确认 on the prompt and gives the message shown for the answer. */
    static String activate() throws Exception {
        assertEquals(0, menuState());
        // ActivationTask sets the state, then the message: clear the old messages to see the new one
        String[][] items = (String[][]) Phone.get("MainCanvas", "menuItems");
        items[2][0] = items[3][0] = null;
        Phone.press(Phone.LEFT_SOFT);
        Phone.await("the answer", () -> menuState() > 1 && items[menuState()][0] != null);
        return items[menuState()][0];
    }

    static void backToPrompt() throws Exception {
        assertEquals(2, menuState());
        Phone.press(Phone.LEFT_SOFT);
        Phone.await("the prompt again", () -> menuState() == 0);
    }

    static byte[] storedFlag() throws Exception {
        return (byte[]) Phone.call("RecordStorage", "readRecord", "XJOYS");
    }

    @Test
    public void unpaidThenPaidActivationReachesTheGame() throws Exception {
        int port = freePort();
        GatewayStub.start(port);
        startAtPrompt(port);

        assertEquals("点数余额不足!请到精品游戏社区充值,请返回重试", activate());
        assertNull(storedFlag());
        backToPrompt();

        GatewayStub.answer("1300");
        assertEquals("激活成功,已扣除信息费2元,请继续游戏。", activate());
        assertEquals(3, menuState());
        assertEquals(0, storedFlag()[0]);
        assertEquals("act.example.com:80", GatewayStub.lastHost);
        assertEquals("/ct/activate?fee=2", GatewayStub.lastPath);

        Phone.press(Phone.LEFT_SOFT);
        Phone.await("the logos", () -> (Integer) Phone.get("MainCanvas", "screenMode") == 0);
        Phone.await("the game canvas", () -> Phone.showing("GameCanvas"));
    }
}
