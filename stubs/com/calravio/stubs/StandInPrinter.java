/* Stand-in for the printer (a device): not part of the app. Listens on a loopback TCP port and
 * plays the printer's side of PrintController's line protocol; saves each printed copy as
 * print<N>.png in the output folder. */
package com.calravio.stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class StandInPrinter extends Thread {
    public final ServerSocket server;
    public final String name;
    public final File out;
    public File camera;
    public int battery, paper, fwMajor, fwMinor, fwChecksum;
    /** Job state: status 0 idle/done, 4 stopped (param1 4: out of paper); copies still to print. */
    public int status, param1, pending, printed;
    boolean button;
    byte[] image;

    /** Port 0 picks a free port (see port()); camera null means no camera. */
    public StandInPrinter(int port, String name, int battery, int paper, int fwMajor, int fwMinor,
                          int fwChecksum, File camera, File out) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.name = name;
        this.battery = battery;
        this.paper = paper;
        this.fwMajor = fwMajor;
        this.fwMinor = fwMinor;
        this.fwChecksum = fwChecksum;
        this.camera = camera;
        this.out = out;
        out.mkdirs();
        setDaemon(true);
        start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public synchronized void pressButton() {
        button = true;
    }

    public synchronized String statusLine() {
        String s = name + "|" + battery + "|" + fwMajor + "|" + fwMinor + "|" + fwChecksum + "|"
                + (camera != null ? 1 : 0) + "|" + status + "|" + param1 + "|0|" + (button ? 1 : 0);
        button = false;
        return s;
    }

    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
            } catch (IOException e) {
            }
        }
    }

    void serve(DataInputStream in, OutputStream os) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            String[] c = line.split(" ");
            String answer = "OK";
            if (c[0].equals("STATUS")) {
                answer = statusLine();
            } else if (c[0].equals("PRINT")) {
                byte[] b = new byte[Integer.parseInt(c[2])];
                in.readFully(b);
                print(b, Integer.parseInt(c[1]));
            } else if (c[0].equals("RESUME")) {
                print(image, 0);
            } else if (c[0].equals("CANCEL")) {
                print(image, -pending);
            } else if (c[0].equals("SHOT")) {
                byte[] b = camera == null ? new byte[0] : Files.readAllBytes(camera.toPath());
                os.write((b.length + "\n").getBytes());
                os.write(b);
                continue;
            }
            os.write((answer + "\n").getBytes());
        }
    }

    /** Adds copies of the image and prints while paper lasts; out of paper stops with 4/4. */
    synchronized void print(byte[] b, int copies) throws IOException {
        image = b;
        for (pending += copies; pending > 0 && paper > 0; pending--, paper--) {
            Files.write(new File(out, "print" + ++printed + ".png").toPath(), image);
        }
        status = param1 = pending > 0 ? 4 : 0;
    }

    /** Args: port name battery paper fwMajor fwMinor fwChecksum cameraFile|- outDir. Then stdin
     * lines: "button" presses the button, "paper N" loads N sheets. */
    public static void main(String[] a) throws IOException {
        StandInPrinter p = new StandInPrinter(Integer.parseInt(a[0]), a[1], Integer.parseInt(a[2]),
                Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]),
                Integer.parseInt(a[6]), a[7].equals("-") ? null : new File(a[7]), new File(a[8]));
        System.out.println("Stand-in printer " + a[1] + " on 127.0.0.1:" + p.port());
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
        for (String l; (l = r.readLine()) != null; ) {
            if (l.equals("button")) {
                p.pressButton();
            } else if (l.startsWith("paper ")) {
                p.paper = Integer.parseInt(l.substring(6));
            }
        }
    }
}
