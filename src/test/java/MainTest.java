/*
 * Tests the Main MIDlet by booting it in a headless emulator with an in-memory record store and
 * the system class loader. Each test fires commands through commandAction and then polls the
 * display or status text until the expected state appears. The helpers build on each other: start
 * waits for the form, press waits for an alert, and login waits for the "Connected" status.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.cldc.http.Connection;

public class MainTest {

    /**
     * Checks the condition before each 20 ms sleep, so a condition that already holds returns at
     * once; after 5000 ms the test fails with "timed out".
     */
    static void waitFor(BooleanSupplier shown) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !shown.getAsBoolean(); Thread.sleep(20))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }

    static Main start() throws InterruptedException {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
        Main m = (Main) MIDletBridge.getCurrentMIDlet();
        // The form may be shown asynchronously after launch, so this waits rather than reading the
        // screen at once.
        waitFor(() -> m.display.getCurrent() == m.form);
        return m;
    }

    static Alert press(Main m, Command c) throws InterruptedException {
        // Passing the form as the displayable mimics the user choosing the command on that screen.
        m.commandAction(c, m.form);
        waitFor(() -> m.display.getCurrent() instanceof Alert);
        return (Alert) m.display.getCurrent();
    }

    static Main login() throws InterruptedException {
        Main m = start();
        m.commandAction(m.loginCommand, m.form);
        waitFor(() -> "Connected".equals(m.statusItem.getText()));
        return m;
    }

    @Test
    public void startShowsDisabledForm() throws Exception {
        Main m = start();
        assertEquals("Connector", m.form.getTitle());
        assertEquals("Disabled", m.statusItem.getText());
    }

    @Test
    public void loginOpensConnection() throws Exception {
        assertTrue(login().connection.getMaximumLength() > 0);
    }

    @Test
    public void failedLoginShowsError() throws Exception {
        Main m = start();
        // With network access off, login fails with an IOException. The finally block turns it
        // back on so later tests can still connect.
        Connection.setAllowNetworkConnection(false);
        try {
            Alert a = press(m, m.loginCommand);
            assertEquals("Error", a.getTitle());
            assertTrue(a.getString().contains("IOException"));
            assertEquals("Disabled", m.statusItem.getText());
        } finally {
            Connection.setAllowNetworkConnection(true);
        }
    }

    @Test(expected = IOException.class)
    public void disconnectClosesConnection() throws Exception {
        Main m = login();
        m.commandAction(m.disconnectCommand, m.form);
        // This is read without waitFor, so the status must change before commandAction returns.
        assertEquals("Disabled", m.statusItem.getText());
        // The test passes only if this call on the closed connection throws IOException.
        m.connection.getMaximumLength();
    }

    @Test
    public void aboutShowsAuthor() throws Exception {
        Main m = start();
        Alert a = press(m, m.aboutCommand);
        assertEquals("About", a.getTitle());
        assertTrue(a.getString().startsWith("Author: Sample Studio"));
    }

    @Test
    public void exitReturnsToLauncher() throws Exception {
        Main m = start();
        m.commandAction(m.exitCommand, m.form);
        // Exiting hands the current MIDlet slot back to the emulator's launcher.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
