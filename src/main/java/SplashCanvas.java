import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashCanvas extends Canvas implements Runnable {

	public static MIDlet midlet;
	
	/** Number of milliseconds per frame of the splash loop. */
	private int frameDelay;
	 
	/** Time splash screen display - a default value is 2000. */
	private long maxTime;
	 
	/** Time spent so far on the splash screen. */
	private long elapsedTime;

    private Image logo;
    private byte formatVersion = 2;
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    private int hashA;
    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;
    private long hashedBytes;
    private int blockFill;
    private byte[] blockBuffer;
    private int[] wordBuffer;
    private static String[] resourceNames;
    public static int[] checkValues = new int[20];

    static {
        checkValues[0] = -1914007295;
        checkValues[1] = 575545570;
        checkValues[2] = 673324639;
        checkValues[3] = -619390076;
        checkValues[4] = 1989012113;
        checkValues[5] = -1310595070;
        checkValues[6] = 1095961256;
        checkValues[7] = 263315944;
        checkValues[8] = -1914007295;
        checkValues[9] = 460754410;
        checkValues[10] = -617193713;
        checkValues[11] = 1095961256;
        checkValues[12] = 673324639;
        checkValues[13] = 1079674844;
        checkValues[14] = 509566312;
        checkValues[15] = -2073688123;
        checkValues[16] = 414002829;
        checkValues[17] = 2098951821;
        checkValues[18] = 1480933715;
        checkValues[19] = 93390754;

        // Resource names are stored XOR-ed with a repeating 5-char key
        String[] encodedNames = { "\u0000\u001a\u0041\u0020\u0053\u0047\u0006\u0018\u003b\u0054\u0055", "\u0044\u001b\u005d\u0033\u004d\u005e\u0027\u004d", "\u0054\u001f\u0074\u0033\u005f\u0051\u0027\u0051" };
        String[] names = new String[3];
        for (int n = 0; n < encodedNames.length; n++) {
            char[] chars = encodedNames[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            String decoded = new String(chars);
            System.out.println("good");
            names[n] = decoded;
        }
        resourceNames = names;
    }
    
    private final void initRc4(byte[] key) {
        for (int i = 0; i < 256; ++i) {
            rc4State[i] = (byte) i;
        }

        int j = 0;

        for (int i = 0; i < 256; ++i) {
            j = j + rc4State[i] + key[i % key.length] & 255;
            byte swap = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = swap;
        }

        this.rc4I = 0;
        this.rc4J = 0;
    }

    private final void cryptInPlace(byte[] data, int off, int len) {
        this.rc4Crypt(data, off, data, off, len);
    }

    private final void rc4Crypt(byte[] src, int srcOff, byte[] dst,
            int dstOff, int len) {
        int i = this.rc4I;
        int j = this.rc4J;

        for (int n = 0; n < len; ++n) {
            i = i + 1 & 255;
            j = j + rc4State[i] & 255;
            byte swap = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = swap;
            byte first = rc4State[i];
            byte second = rc4State[j];
            byte keyByte = rc4State[first + second & 255];
            dst[dstOff + n] = (byte) (src[srcOff + n] ^ keyByte);
        }

        this.rc4I = i;
        this.rc4J = j;
    }

    private final void resetDigest() {
        this.hashA = 1732584193;
        this.hashB = -271733879;
        this.hashC = -1732584194;
        this.hashD = 271733878;
        this.hashE = -1009589776;
        this.hashedBytes = 0L;
        this.blockFill = 0;
        this.blockBuffer = new byte[64];
        this.wordBuffer = new int[80];
    }

    private final void updateDigest(byte[] data, int offset, int len) {
        int remaining;
        if (this.blockFill > 0) {
            remaining = 64 - this.blockFill;
            if (len >= remaining) {
                System.arraycopy(data, offset, this.blockBuffer,
                        this.blockFill, remaining);
                this.processBlock(this.blockBuffer, 0);
                this.blockFill = 0;
                offset += remaining;
                len -= remaining;
            }
        }

        while (len >= 64) {
            this.processBlock(data, offset);
            offset += 64;
            len -= 64;
        }

        System.arraycopy(data, offset, this.blockBuffer, this.blockFill, len);
        this.blockFill += len;
    }

    private final byte[] digestBytes() {
        byte[] digest = new byte[20];
        this.finishDigest(digest, 0);
        return digest;
    }

    private final void finishDigest(byte[] dest, int offset) {
        byte[] block;
        int pos;
        if (this.blockBuffer != null) {
            block = this.blockBuffer;
            pos = this.blockFill;
            long bitCount = this.hashedBytes + ((long) pos << 3);
            block[pos++] = -128;
            if (pos > 56) {
                while (pos < 64) {
                    block[pos++] = 0;
                }

                this.processBlock(block, 0);
                pos = 0;
            }

            while (pos < 56) {
                block[pos++] = 0;
            }

            writeInt(block, 56, (int) (bitCount >> 32));
            writeInt(block, 60, (int) bitCount);
            this.processBlock(block, 0);
            this.blockBuffer = null;
            this.wordBuffer = null;
        }

        writeInt(dest, offset, this.hashA);
        writeInt(dest, offset + 4, this.hashB);
        writeInt(dest, offset + 8, this.hashC);
        writeInt(dest, offset + 12, this.hashD);
        writeInt(dest, offset + 16, this.hashE);
    }

    private final void processBlock(byte[] data, int offset) {
        int[] words = this.wordBuffer;

        int temp;
        for (temp = 0; temp < 16; ++temp) {
            words[temp] = data[offset] << 24 | (data[offset + 1] & 255) << 16 |
                    (data[offset + 2] & 255) << 8 |
                    data[offset + 3] & 255;
            offset += 4;
        }

        for (temp = 16; temp < 80; ++temp) {
            int mixed = words[temp - 3] ^ words[temp - 8] ^ words[temp - 14] ^
                    words[temp - 16];
            words[temp] = mixed << 1 | mixed >>> 31;
        }

        int a = this.hashA;
        int b = this.hashB;
        int c = this.hashC;
        int d = this.hashD;
        int e = this.hashE;

        int round;
        for (round = 0; round < 20; ++round) {
            temp = (a << 5 | a >>> 27) +
                    (b & c | ~b & d) +
                    e + words[round] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        while (round < 40) {
            temp = (a << 5 | a >>> 27) +
                    (b ^ c ^ d) + e +
                    words[round] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            ++round;
        }

        while (round < 60) {
            temp = (a << 5 | a >>> 27) +
                    (b & c | b & d | c & d) + e +
                    words[round] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            ++round;
        }

        while (round < 80) {
            temp = (a << 5 | a >>> 27) +
                    (b ^ c ^ d) + e +
                    words[round] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            ++round;
        }

        this.hashA += a;
        this.hashB += b;
        this.hashC += c;
        this.hashD += d;
        this.hashE += e;
        this.hashedBytes += 512L;
    }

    private static void writeInt(byte[] dest, int offset, int val) {
        dest[offset] = (byte) (val >>> 24);
        dest[offset + 1] = (byte) (val >>> 16);
        dest[offset + 2] = (byte) (val >>> 8);
        dest[offset + 3] = (byte) val;
    }

	/** Constructor default, does nothing. */
	public SplashCanvas() {
		super();
	}
	
    /** Constructor 
     *  
     * @param mid -- the MIDlet to activate when splash screen loaded.
     */
	public SplashCanvas(MIDlet mid) {
		super();
		
		frameDelay = 50;
		maxTime = 2000;
		elapsedTime = 0;
		midlet = mid;
		
		loadLogo();
		
		setFullScreenMode(true);

		
		Display.getDisplay(midlet).setCurrent(this);
	}
	
	public static Displayable getOtherDisplayable() {
		
		if (Display.getDisplay(midlet).getCurrent() == null) 
			return null;
		else if (Display.getDisplay(midlet).getCurrent() instanceof SplashCanvas)
			return null;
		else 
			return Display.getDisplay(midlet).getCurrent();
	}

	/** Creates a new <code>Thread</code> object for the <code>SplashCanvas</code>
	 * class:
	 * 
	 * <pre> 
	 * Thread refresh = new Thread(this); 
	 * refresh.start() 
	 * </pre>
	 */
	public final void startThread() {
				
		Thread refresh = new Thread(this);
		refresh.start();
	}
	
	/** The runnable method for a <code>SplashCanvas</code> object.
	 *  Calls decodeNextKey() on every frame and onExit() at the end.
	 *  When the <code>elapsedTime</code> exceeds the <code>maxTime</code> then the 
	 *  <code>midlet</code> is notified.
	 */
	public final void run() {


		while(elapsedTime <= maxTime ) {
			if (this.isShown()) { // proceed only if the screen is active 

				long curTime = System.currentTimeMillis();
                
				decodeNextKey();  // decodes one check value per frame

				repaint();

				serviceRepaints();
			
				int runTime = (int) (System.currentTimeMillis() - curTime);

				if (runTime < frameDelay) {
					try{
						Thread.sleep(frameDelay-runTime);
					} catch (Exception e) { // exception is ignored
					}
				
					elapsedTime += (frameDelay-runTime);
				} else
					elapsedTime += frameDelay;

			} else
				Thread.yield(); // lets the display show the splash
		}
 
		onExit();
		 
		try {
			notifyMidlet();
		} catch (Exception e) { // exception is ignored
		}
	}
	
	/** <code>onExit</code> method is called upon termination of the
	 *  <code>SplashCanvas</code> thread.
	 * 
	 */
	private final void onExit() {
	}
	
    /** Loads and decrypts the logo image; quits the MIDlet on failure. */
	private final void loadLogo() {
		try {
		    InputStream resource = transformString("").getClass().getResourceAsStream(transformString(resourceNames[0]));
		    byte[] data = readEncrypted(resource);
		    logo = Image.createImage(data, 0, data.length);
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    	
	    	midlet.notifyDestroyed();
	    }
	}
	
    /** Reads the whole stream and decrypts it with a key built from
	    two of the resource names.
	    
	    @param stream the encrypted data
	    @return the decrypted data, or null on any error
	 */
    public final byte[] readEncrypted(InputStream stream) {
    byte[] data = new byte[1024];
    int unused = -1;

    byte[] result;
    try {
       ByteArrayOutputStream out = new ByteArrayOutputStream();

       int read;
       while ((read = stream.read(data)) > 0) {
          out.write(data, 0, read);
       }

       String firstKeyPart = transformString(resourceNames[2]);
       String secondKeyPart = transformString(resourceNames[1]);
       result = new byte[16];
       System.arraycopy(firstKeyPart.getBytes(), 0, result, 0, 8);
       System.arraycopy(secondKeyPart.getBytes(), 0, result, 8, 8);

       result = decryptPayload(result, out.toByteArray());
    } catch (Exception e) {
       return null;
    }

    return result;
 }
    
    
    
    private int decodeIndex = 0;
	private final void decodeNextKey()
	{
		if (decodeIndex < 20) {
			checkValues[decodeIndex] = transformString(new StringBuffer().append("").append((char) checkValues[decodeIndex]).toString()).charAt(0);
		}
		
		decodeIndex++;
	}

	
	public final void notifyMidlet() throws Exception {
		((CTmidlet) midlet).onSplashLoaded();
		((CTmidlet) midlet).resumeFromSplash();
	}
	
	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		
		if (logo != null)
			g.drawImage(logo, getWidth()/2, getHeight()/2,
					Graphics.VCENTER | Graphics.HCENTER);
		
		
	}
    
    private final byte[] decryptPayload(byte[] key, byte[] payload) {
       int length = payload.length;
       if (length >= 36 && payload[0] == this.formatVersion) {
          this.resetDigest();
          this.updateDigest(payload, 1, 7);
          this.updateDigest(key, 0, key.length);
          this.initRc4(this.digestBytes());

          byte[] decrypted = new byte[length - 8];
          this.rc4Crypt(payload, 8, decrypted, 0, length - 8);
          this.resetDigest();
          this.updateDigest(payload, 0, 8);
          this.updateDigest(decrypted, 0, length - 28);
          byte[] digest = this.digestBytes();

          for (int i = 0; i < 20; ++i) {
             if (digest[i] != decrypted[length - 28 + i]) {
                throw new IllegalArgumentException();
             }
          }

          int size = readInt(decrypted, 0);
          int marker = readInt(decrypted, 4);
          byte[] result = new byte[size];
          if (marker == -1) {
             System.arraycopy(decrypted, 8, result, 0, length - 36);
             return result;
          } else {
             throw new IllegalArgumentException();
          }
       } else {
          throw new IllegalArgumentException();
       }
    }
    
    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 |
                (data[offset + 2] & 255) << 8 |
                data[offset + 3] & 255;
    }
    
    public static String transformString(String value) {
	    char[] chars = new char[value.length()];
	    value.getChars(0, value.length(), chars, 0);
	
	    char key = '\0';
	
	    for (int i = 0; i < chars.length; ++i) {
	       int shifted = chars[i] - 1;
	       char current = key;
	       key++;
	       chars[i] = (char) (shifted ^ current);
	    }
	
	    return new String(chars);
    }
}
