// Stand-in for the camera maker's devices: the table of simulated cameras that the SDK stand-ins
// answer for. It is read from the file named by the system property "eyehd.cameras", default
// "stubs/cameras.txt" (relative to the working directory); see that file for the format. No
// network is used: serials and addresses are only keys into the table.
package com.Player.Core;

import com.Player.Source.TDevNodeInfor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The simulated cameras. The file is read again when the property or the file changes. */
public class CameraTable {
    private static final String PROPERTY = "eyehd.cameras";
    private static final String DEFAULT_PATH = "stubs/cameras.txt";

    private static String loadedPath;
    private static long loadedStamp;
    private static List<Camera> cameras = Collections.emptyList();

    /** One simulated camera (a DVR when it has several channels). */
    public static class Camera {
        public final String serial;
        public final String address;
        public final int port;
        public final String user;
        public final String pwd;
        public final int channels;
        public final String name;
        /** Prefix of the names of this camera's files. */
        public final String key;
        /** Mode of each alarm output: 0 schedule, 1 manual, 2 stop. */
        private final int[] alarmOutModes;

        Camera(String[] f) {
            serial = f[0];
            address = f[1];
            port = f[2].isEmpty() ? 0 : Integer.parseInt(f[2]);
            user = f[3];
            pwd = f[4];
            channels = Integer.parseInt(f[5]);
            name = f[6];
            key = serial.isEmpty() ? address + "-" + port : serial;
            alarmOutModes = new int[f.length > 7 && !f[7].isEmpty() ? Integer.parseInt(f[7]) : 0];
        }

        /** @return 0 when the credentials open the camera, -101 wrong user, -102 wrong password */
        public int login(String user, String pwd) {
            if (!this.user.equals(user)) {
                return -101;
            }
            return this.pwd.equals(pwd == null ? "" : pwd) ? 0 : -102;
        }

        /**
         * Custom commands: 1952 ability (bit 1 = has alarm outputs), 1956 list of alarm outputs
         * (84-byte records: [0] mode, [2..3] channel little-endian, [4..67] name), 1955 set one
         * output's mode from such a record.
         *
         * @return the answer, or null when the command fails
         */
        public synchronized byte[] customFunc(int cmd, byte[] in) {
            switch (cmd) {
                case 1952:
                    return new byte[]{(byte) (alarmOutModes.length > 0 ? 0x02 : 0), 0, 0, 0};
                case 1956:
                    byte[] out = new byte[84 * alarmOutModes.length];
                    for (int i = 0; i < alarmOutModes.length; i++) {
                        out[i * 84] = (byte) alarmOutModes[i];
                        out[i * 84 + 2] = (byte) (i & 0xff);
                        out[i * 84 + 3] = (byte) ((i >> 8) & 0xff);
                    }
                    return out;
                case 1955:
                    if (in == null || in.length < 4) {
                        return null;
                    }
                    int ch = (in[2] & 0xff) | ((in[3] & 0xff) << 8);
                    if (ch >= alarmOutModes.length || in[0] < 0 || in[0] > 2) {
                        return null;
                    }
                    alarmOutModes[ch] = in[0];
                    return in.clone();
                default:
                    return null;
            }
        }
    }

    public static synchronized List<Camera> all() {
        String path = System.getProperty(PROPERTY, DEFAULT_PATH);
        File file = new File(path);
        long stamp = file.lastModified();
        if (!path.equals(loadedPath) || stamp != loadedStamp) {
            cameras = read(file);
            loadedPath = path;
            loadedStamp = stamp;
        }
        return cameras;
    }

    /** The camera P2P reaches by this cloud id, or null. */
    public static Camera findBySerial(String serial) {
        for (Camera c : all()) {
            if (!c.serial.isEmpty() && c.serial.equalsIgnoreCase(serial)) {
                return c;
            }
        }
        return null;
    }

    /** The camera at this address and port, or null. */
    public static Camera findByAddress(String address, int port) {
        for (Camera c : all()) {
            if (!c.address.isEmpty() && c.address.equalsIgnoreCase(address) && c.port == port) {
                return c;
            }
        }
        return null;
    }

    /** The camera these connection details reach (P2P by serial, else by address), or null. */
    public static Camera find(TDevNodeInfor info) {
        if (info == null) {
            return null;
        }
        return info.iConnMode == 2 ? findBySerial(info.pDevId) : findByAddress(info.pAddress, info.devport);
    }

    /** @return 0 when the details reach a table camera and open it, else -6150, -101 or -102 */
    public static int open(TDevNodeInfor info) {
        Camera c = find(info);
        return c == null ? -6150 : c.login(info.pDevUser, info.pDevPwd);
    }

    /** Decodes a connection string of either mode. */
    public static TDevNodeInfor parse(String connParams) {
        TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(connParams, 2);
        return info != null ? info : TDevNodeInfor.changeToTDevNodeInfor(connParams, 0);
    }

    private static List<Camera> read(File file) {
        List<Camera> list = new ArrayList<Camera>();
        if (!file.isFile()) {
            return list;
        }
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = r.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|", -1);
                    if (f.length < 7) {
                        continue;
                    }
                    for (int i = 0; i < f.length; i++) {
                        f[i] = f[i].trim();
                    }
                    list.add(new Camera(f));
                }
            } finally {
                r.close();
            }
        } catch (IOException e) {
            return list;
        }
        return list;
    }
}
