/*
 * A MIDlet that shows one status form and, on Login, opens a read-only UDP datagram connection to
 * local port 10000 on a background thread, then swaps the Login command for a disconnect command.
 * Disconnect closes that connection and puts Login back, and destroyApp closes it too if it was
 * opened. commandAction dispatches every menu command. Failures in either path are shown in an
 * error alert. The connection field is shared by connect, disconnect and destroyApp.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.DatagramConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
    implements CommandListener, Runnable {

    public Display display = Display.getDisplay(this);

    /**
     * The two "Exit" labels differ by type: disconnectCommand (CANCEL) only closes the connection,
     * while exitCommand (EXIT) ends the MIDlet.
     */
    public Command loginCommand = new Command("Login", Command.OK, 0),
                    disconnectCommand = new Command("Exit", Command.CANCEL, 1),
                    aboutCommand = new Command("About", Command.SCREEN, 2),
                    exitCommand = new Command("Exit", Command.EXIT, 4),
                    turnCommand = new Command("Turn", Command.OK, 3);

    public StringItem statusItem;

    public Form form = new Form("Connector");

    public DatagramConnection connection;

    public Main() {
        statusItem = new StringItem("Status:", "Disabled");
        form.append(statusItem);

        form.addCommand(loginCommand);
        form.addCommand(aboutCommand);
        form.addCommand(turnCommand);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
        // The form is made current only here, since startApp is empty.
        display.setCurrent(form);
    }

    public void startApp() { }

    public void destroyApp(boolean unconditional) {
        // Without this check, disconnect would hit a null connection and show an error alert while
        // the MIDlet is being destroyed.
        if (connection != null) disconnect();
    }

    public void pauseApp() { }

    public void run() {
        // This runs on the thread started by Login, so the possibly blocking Connector.open stays
        // off the event thread that calls commandAction.
        connect();
    }

    public void connect() {
        try {
            // Opened for reading only, and kept in the field so that disconnect can close it.
            connection = (DatagramConnection)Connector.open("datagram://127.0.0.1:10000", Connector.READ);
            form.removeCommand(loginCommand);
            form.addCommand(disconnectCommand);
            display.setCurrent(form);
            statusItem.setText("Connected");
        }
        catch(Exception e) { error(e); }
    }

    public void disconnect() {
        try {
            // If close throws, the commands and status text stay as they were when connected, and
            // only the alert appears.
            connection.close();
            form.addCommand(loginCommand);
            form.removeCommand(disconnectCommand);
            statusItem.setText("Disabled");
        }
        catch(Exception e) { error(e); }
    }

    public void error(Exception e) {
            Alert a = new Alert(
                "Error",
                "Error"+e,
                null,
                AlertType.ERROR);
        // An alert made current this way returns to the previous screen when it is dismissed.
        display.setCurrent(a);
    }

    public void about() {
            Alert about = new Alert(
                "About",
                "Author: Sample Studio \n WEB: sample.example \n E-mail: info@sample.example \n If you like the program, you can always help us !\n*************\n R000000000000 \n E000000000000 \n Z000000000000 \n B000000000000 \n*************",
                null,
                AlertType.INFO);
        display.setCurrent(about);

    }

    public void commandAction(Command c, Displayable d) {
        if (c == loginCommand) {
            // Each press starts a new thread. Login is removed from the form once a connection
            // opens.
            new Thread(this).start();
        }
        // a null displayable asks the device to move the MIDlet to the background
        if (c == turnCommand) display.setCurrent(null);
        if (c == disconnectCommand) disconnect();
        if (c == aboutCommand) about();
        if (c == exitCommand) {
            // destroyApp closes any open connection before notifyDestroyed tells the platform that
            // the MIDlet has finished.
            destroyApp(false);
            notifyDestroyed();
        }
    }
}
