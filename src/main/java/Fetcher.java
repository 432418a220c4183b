/*
 * Performs one HTTP request for an ActivationManager and returns the body as a string, or null on
 * any failure. In proxy mode it rewrites the owner's url to point at a gateway and sends the
 * original host:port in the X-Online-Host header. The owner's url therefore keeps the gateway
 * address afterwards. The connection is closed on every path.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

class Fetcher {

    private final ActivationManager owner;

    public Fetcher(ActivationManager checker) {
        owner = checker;
    }

    private String fetch(boolean useProxy) {
        HttpConnection conn = null;
        String proxyHeader;
        try {
            if (useProxy) {
                proxyHeader = ActivationManager.extractBetween(ActivationManager.getUrl(owner), "http://", "/");
                if (proxyHeader.indexOf(":") < 0) {
                    proxyHeader += ":80";
                }

                // the gateway host:port is the JAD attribute WAP-Gateway, by default the carrier's
                String gateway = CTmidlet.instance.getAppProperty("WAP-Gateway");
                ActivationManager.setUrl(owner, "http://" + (gateway == null ? "10.0.0.172:80" : gateway) + "/" + ActivationManager.extractAfter(ActivationManager.getUrl(owner), "/", 10));
                conn = (HttpConnection) Connector.open(ActivationManager.getUrl(owner));
                Thread.yield();

                conn.setRequestMethod(ActivationManager.getMethod(owner));
                conn.setRequestProperty("X-Online-Host", proxyHeader);
                conn.setRequestProperty("Content-Type", "text/xml");
            } else {
                conn = (HttpConnection) Connector.open(ActivationManager.getUrl(owner));
            }

            if (ActivationManager.getMethod(owner).equals("POST")) {
                OutputStream os = null;
                // Content-Length counts the body's bytes in the platform default encoding, the
                // same bytes that are written.
                byte[] body = ActivationManager.getPostBody(owner).getBytes();
                proxyHeader = String.valueOf(body.length);
                conn.setRequestProperty("Content-Length", proxyHeader);
                os = ((OutputConnection) (Object) conn).openOutputStream();
                os.write(body);
                os.close();
            }
            InputStream is = ((InputConnection) (Object) conn).openInputStream();
            try {
                // An unknown length is read byte by byte and decoded with the platform default
                // encoding. A known length goes to readResponse, which decodes UTF-8.
                if (((ContentConnection) (Object) conn).getLength() == -1) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int ch;
                    while ((ch = is.read()) != -1) {
                        baos.write(ch);
                    }
                    baos.close();

                    return baos.toString();
                } else {
                    return owner.readResponse(is, ((ContentConnection) (Object) conn).getLength());
                }
            } finally {
                if (is != null) {
                    is.close();
                }
                is = null;
            }
        } catch (Exception e) {
            // Any connection, header or read error ends in null, which the caller has to handle.
            return null;
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }
    }

    static String fetchFrom(Fetcher fetcher, boolean useProxy) {
        return fetcher.fetch(useProxy);
    }
}
