/*
 * Decides whether the game counts as activated. It fetches a configured URL through Fetcher,
 * searches the reply for fixed code substrings, and turns the same stored reply into a user
 * message. checkTrial must run before getStatusMessage, which reads the response field that
 * checkTrial fills. tryVersion is static and shared with RecordStorage, which saves and restores
 * it. The package-level static accessors let Fetcher read the request fields and rewrite url.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ActivationManager {

    public static boolean debugEnabled = true;
    public static boolean tryVersion = false;

    private String url;
    private String response;
    private String method = "GET";
    private String postBody;

    public ActivationManager() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean checkTrial(boolean useProxy) {
        if (debugEnabled) {
            System.out.println("isTryVersion : " + tryVersion);
        }

        // A "true" flag from the config resource reports activated without making any network
        // request.
        if (MainCanvas.trialFlag.equals("true")) {
            return true;
        }

        // A failed fetch yields null, so the indexOf below throws. ActivationTask catches that and
        // calls getStatusMessage, which then finds the response still null.
        response = Fetcher.fetchFrom(new Fetcher(this), useProxy);
        // These tests match anywhere in the body, so "21300" also counts. Only a reply containing
        // "1300" is written to the record store.
        if (response.indexOf("1300") > -1 || response.indexOf("1301") > -1) {
            tryVersion = true;
            if (response.indexOf("1300") > -1) {
                RecordStorage.saveTrialFlag();
            }
        }

        if (debugEnabled) {
            System.out.println("isTryVersion : " + tryVersion);
        }

        return tryVersion;
    }

    public static boolean isTrialStored() {
        return RecordStorage.loadTrialFlag();
    }

    public String getStatusMessage() {
        if (MainCanvas.trialFlag.equals("true")) {
            return (MainCanvas.messages[MainCanvas.selectedIndex]);
        }

        if (response == null) {
            return "网络忙,请稍后重试!";
        }

        // The tests run in order and the first match wins, so a body holding both "1301" and "202"
        // gets the 1301 message.
        if (response.indexOf("1300") > -1 || response.indexOf("1301") > -1) {
            if (response.indexOf("1300") > -1) {
                return (MainCanvas.messages[MainCanvas.selectedIndex]);
            } else {
                return "激活成功，本次激活不扣费，请继续游戏。";
            }
        } else if (response.indexOf("1874") > -1 || response.indexOf("1876") > -1) {
            return "对不起,您的电话卡不支持此项服务！";
        } else if ((response.indexOf("1323") > -1) || (response.indexOf("1316") > -1)) {
            return "您没有定制该业务,请重新下载。";
        } else if (response.indexOf("202") > -1) {
            return "点数余额不足!请到精品游戏社区充值,请返回重试";
        }
        return "激活失败,请检查网络设置后尝试重新激活!";
    }

    private static String substringBetween(String input, String left, String right) {
        int startPos = input.indexOf(left);
        if (startPos == -1) {
            return "";
        }
        startPos += left.length();
        int endPos = input.indexOf(right, startPos + 1);
        if (endPos == -1) {
            endPos = input.length();
        }
        return input.substring(startPos, endPos);
    }

    private static String substringAfter(String input, String after, int fromIndex) {
        int pos = input.indexOf(after, fromIndex);
        if (pos == -1) {
            pos = 0;
        }
        return input.substring(pos + 1);
    }

    /**
     * Fetcher calls this only when the connection reports a length. A positive length reads that
     * many bytes and decodes them as UTF-8, while zero reads characters until end of stream.
     */
    String readResponse(InputStream stream, long contentLength) throws IOException {
        int i;
        StringBuffer result = new StringBuffer();
        byte[] body = new byte[(int) contentLength];
        if (contentLength > 0) {
            for (i = 0; i < contentLength; i++) {
                int ch ;
                if ((ch = stream.read()) != -1) {
                    body[i] = (byte) ch;
                }
            }
            return new String(body, "UTF-8");
        } else {
            int ch;
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            try {
                while ((ch = reader.read()) != -1) {
                    result.append((char) ch);
                }
            } catch (Exception e) {
                result.append("\r\n");
                result.append(e.toString());
            }
            reader.close();

            return result.toString();
        }
    }

    static String getUrl(ActivationManager checker) {
        return checker.url;
    }

    static String extractBetween(String input, String prefix, String suffix) {
        return substringBetween(input, prefix, suffix);
    }

    static String setUrl(ActivationManager checker, String url) {
        return (checker.url = url);
    }

    static String extractAfter(String input, String after, int fromIndex) {
        return substringAfter(input, after, fromIndex);
    }

    static String getMethod(ActivationManager checker) {
        return checker.method;
    }

    static String getPostBody(ActivationManager checker) {
        return checker.postBody;
    }
}
