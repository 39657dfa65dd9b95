/*
 * Redirects the output chosen by type through OutputRedirect into a pipe that a background thread
 * reads line by line as UTF-8, forwarding each line to a ConsoleReader. On a read error the thread
 * has the console capture streams and ends. Close shuts down the redirect, the console and then
 * the reader.
 */
package org.dalvibex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Class that redirects system output (stdout, stderr)
 * back to a console window if possible.
 */
public class ConsolePipe {
    protected ConsoleReader out = null;
    protected OutputRedirect redirect = null;
    protected BufferedReader reader = null;
    protected Thread thread = null;
    protected int type = -1;

    public ConsolePipe(ConsoleReader out, int type) throws IOException {
        this.out = out;
        this.type = type;
        redirect = new OutputRedirect(this.type);
        redirect.setEnabled(true);
        // Convert input stream to something readable
        reader = new BufferedReader(new InputStreamReader(redirect.getInput(),
          "UTF-8"));
        thread = new Thread(new Runnable() {
            public void run() {
                String buf = null;
                boolean restarted = false;
                do {
                    try {
                        buf = reader.readLine();
                        ConsolePipe.this.out.println(buf);
                    }
                    catch (IOException e) {
                        // A read failure ends the thread after handing stream capture back to the
                        // console.
                        ConsolePipe.this.out.captureStreams();
                        return;
                    }
                } while (true);
            }
        });
        thread.start();
    }

    public void close() {
        redirect.close();
        out.close();
        try {
            reader.close();
        }
        catch (Exception e) {
        }
    }

    /* end ConsolePipe */
}
