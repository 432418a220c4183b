import org.junit.Test;

/** 退出 on the activation prompt ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitOnThePromptEndsTheMidlet() throws Exception {
        ActivationTest.startAtPrompt(ActivationTest.freePort());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await("the MIDlet to end", Phone::ended);
    }
}
