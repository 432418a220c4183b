import static org.junit.Assert.*;

import org.junit.Test;

/** The gateway's answer codes and the messages shown for them. */
public class AnswerCodesTest {

    @Test
    public void eachAnswerShowsItsMessage() throws Exception {
        int port = ActivationTest.freePort();
        ActivationTest.startAtPrompt(port);

        // nothing listens on the gateway port yet
        assertEquals("网络忙,请稍后重试!", ActivationTest.activate());
        ActivationTest.backToPrompt();

        GatewayStub.start(port);
        String[][] answers = {
            {"1874", "对不起,您的电话卡不支持此项服务！"},
            {"1876", "对不起,您的电话卡不支持此项服务！"},
            {"1323", "您没有定制该业务,请重新下载。"},
            {"1316", "您没有定制该业务,请重新下载。"},
            {"1500", "激活失败,请检查网络设置后尝试重新激活!"},
        };
        for (String[] answer : answers) {
            GatewayStub.answer(answer[0]);
            assertEquals(answer[0], answer[1], ActivationTest.activate());
            ActivationTest.backToPrompt();
        }

        // 1301: success without saving the activation
        GatewayStub.answer("1301");
        assertEquals("激活成功，本次激活不扣费，请继续游戏。", ActivationTest.activate());
        assertEquals(3, ActivationTest.menuState());
        assertNull(ActivationTest.storedFlag());
    }
}
