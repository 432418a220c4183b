/**
 * Runs one activation check on a thread started by the constructor. It points the checker at the
 * URL for selectedIndex, sets MainCanvas.menuState to 3 on success or 2 otherwise, and stores the
 * status message as that state's text.
 */
public class ActivationTask implements Runnable {

    ActivationManager checker = new ActivationManager();
    private volatile Thread thread;

    public ActivationTask() {
        thread = new Thread(this);
        thread.start();
    }

    public synchronized void stopThread() {
        if (thread != null) {
            thread = null;
        }
    }

    public void run() {
        try {
            checker.setUrl(MainCanvas.urls[MainCanvas.selectedIndex]);
            if (checker.checkTrial(true)) {
                MainCanvas.menuState = 3;
            } else {
                MainCanvas.menuState = 2;
            }

            MainCanvas.menuItems[MainCanvas.menuState][0] = checker.getStatusMessage();
        } catch (Exception e) {
            MainCanvas.menuState = 2;
            MainCanvas.menuItems[MainCanvas.menuState][0] = checker.getStatusMessage();
        } finally {
            stopThread();
        }
    }
}
