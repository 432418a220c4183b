import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the real MIDlet in the in-process emulator and reaches its state by reflection through its class loader. */
final class Phone {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static MIDlet midlet;

    interface Check {
        boolean holds() throws Exception;
    }

    /** Starts CTmidlet with a JAD of the given attribute lines. */
    static void start(String... jadLines) throws Exception {
        File jad = File.createTempFile("CTmidlet", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Name: CT\nMIDlet-1: CT, , CTmidlet\n");
        for (String line : jadLines) {
            out.write(line + "\n");
        }
        out.close();
        Headless.main(new String[] {"--quiet", "CTmidlet", "--propertiesjad", jad.getPath()});
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    static MIDletAccess access() {
        return MIDletBridge.getMIDletAccess(midlet);
    }

    static DisplayAccess display() {
        return access().getDisplayAccess();
    }

    /** The current screen is of the MIDlet's class of that name. */
    static boolean showing(String name) throws Exception {
        return midletClass(name).isInstance(display().getCurrent());
    }

    /** The MIDlet has called notifyDestroyed. */
    static boolean ended() throws Exception {
        return (Boolean) get(midlet, "destroyed");
    }

    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
    }

    /** A static field when owner is a class name, else a field of the object owner. */
    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner instanceof String ? null : owner);
    }

    static Object call(Object owner, String name, Object... args) throws Exception {
        Class<?> c = owner instanceof String ? midletClass((String) owner) : owner.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(owner instanceof String ? null : owner, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Class<?> midletClass(String name) throws ClassNotFoundException {
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    private static Field field(Object owner, String name) throws Exception {
        Class<?> c = owner instanceof String ? midletClass((String) owner) : owner.getClass();
        for (; ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static void await(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static String menuText(int state) throws Exception {
        return ((String[][]) get("MainCanvas", "menuItems"))[state][0];
    }
}
