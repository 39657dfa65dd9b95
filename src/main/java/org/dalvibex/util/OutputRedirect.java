package org.dalvibex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Captures System.out or System.err.  While enabled, whatever is printed
 * to the stream is written as UTF-8 into a pipe, to be read back from
 * getInput().  Writing never blocks; the text waits in the pipe until it
 * is read.  Once closed, the original stream is back in place and
 * reading the input throws an IOException.
 */
public class OutputRedirect {
    private int type;
    private PrintStream original;
    private PrintStream redirected;

    private byte[] buf = new byte[4096];
    private int count = 0;
    private boolean closed = false;

    private OutputStream sink = new OutputStream() {
        public void write(int b) {
            write(new byte[] { (byte) b }, 0, 1);
        }

        public void write(byte[] b, int off, int len) {
            synchronized (OutputRedirect.this) {
                if (closed) {
                    return;
                }
                if (count + len > buf.length) {
                    buf = Arrays.copyOf(buf, Math.max(2 * buf.length, count + len));
                }
                System.arraycopy(b, off, buf, count, len);
                count += len;
                OutputRedirect.this.notifyAll();
            }
        }
    };

    private InputStream input = new InputStream() {
        public int read() throws IOException {
            byte[] b = new byte[1];
            return (read(b, 0, 1) < 0) ? -1 : (b[0] & 0xff);
        }

        public int read(byte[] b, int off, int len) throws IOException {
            synchronized (OutputRedirect.this) {
                while (count == 0 && !closed) {
                    try {
                        OutputRedirect.this.wait();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
                if (closed) {
                    throw new IOException("Pipe closed");
                }
                int n = Math.min(len, count);
                System.arraycopy(buf, 0, b, off, n);
                System.arraycopy(buf, n, buf, 0, count - n);
                count -= n;
                return n;
            }
        }
    };

    /**
     * @param type 1 to capture System.out, 2 to capture System.err.
     */
    public OutputRedirect(int type) throws IOException {
        this.type = type;
        original = (type == 2) ? System.err : System.out;
        redirected = new PrintStream(sink, true, "UTF-8");
    }

    /**
     * Puts the capturing stream in place of the original one, or the
     * original one back.
     */
    public void setEnabled(boolean on) {
        PrintStream s = on ? redirected : original;
        if (type == 2) {
            System.setErr(s);
        } else {
            System.setOut(s);
        }
    }

    /**
     * @return the stream from which the captured text is read.
     */
    public InputStream getInput() {
        return input;
    }

    /**
     * Puts the original stream back and closes the pipe.
     */
    public void close() {
        setEnabled(false);
        synchronized (this) {
            closed = true;
            notifyAll();
        }
    }

    /* end OutputRedirect */
}
