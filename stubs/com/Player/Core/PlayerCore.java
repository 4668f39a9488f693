// Stand-in for the camera maker's SDK player: plays live video or a recording of a simulated
// camera of the camera table (CameraTable), or a local recording it wrote itself. Frames are
// plain pictures made by code (FrameMaker), drawn into the given ImageView on the main thread four
// times a second. Connecting takes 500 ms. Snapshots are written as JPEG files; local recordings
// are small text files of our own format ("EYEHD-REC", camera name, channel, start time in ms, then
// the offset in ms of each frame) with the extension .mp4. No network is used.
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One player. PlayCoreGetCameraPlayerState: 0 ready, 1 connecting, 2 playing, 4 stopped, -101
 * wrong user, -102 wrong password, -6150 no such device or file. GetPlayerState: 1 playing, 6
 * paused, 4 stopped.
 */
public class PlayerCore {
    private static final long CONNECT_MS = 500;
    private static final long FRAME_MS = 250;
    private static final String REC_MAGIC = "EYEHD-REC";

    /** The connection string of the last InitParam; "" before. */
    public volatile String DeviceNo = "";
    public volatile boolean IsPausing;
    public volatile boolean isStop;
    /** The last PTZ commands sent: SetPtz(ptzCmd, ptzStep) and SetPtzEx(ptzExCmd, ptzPreset). */
    public volatile int ptzCmd, ptzStep, ptzExCmd, ptzPreset;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String connParams;
    private int stream;
    private ImageView view;
    private volatile int camState;
    private volatile int playerState;
    /** Raised by each Play and Stop; pending connects and frames of an older one stop. */
    private int gen;

    private TVideoFile file;
    private String label;
    private int channel;
    /** Length of a file in ms; 0 for live video. */
    private long length;
    /** Wall time (ms) where a file starts. */
    private long wallStart;
    /** Position in the file: basePos plus the time since anchor (unless paused). */
    private long basePos;
    private long anchor;
    private Bitmap frame;

    private String albumPath;
    private String videoPath;
    private boolean voicePause = true;
    private boolean pptMode;
    private boolean ppt;
    private Writer rec;
    private long recStart;
    private long recLimit;

    public PlayerCore(Context context) {
    }

    /** What to play: a connection string, or the path of a local recording. */
    public synchronized void InitParam(String connParams, int stream, ImageView view) {
        this.connParams = connParams;
        this.stream = stream;
        this.view = view;
        DeviceNo = connParams;
    }

    /** Plays live video, or the local recording given to InitParam. */
    public synchronized void Play() {
        start(null);
    }

    /** Plays a recording of the device (found by PlayerSearchCore) from its start. */
    public synchronized void Play(TVideoFile file) {
        start(file);
    }

    private void start(TVideoFile f) {
        final int g = ++gen;
        endRecording();
        file = f;
        isStop = false;
        IsPausing = false;
        camState = 1;
        playerState = 0;
        frame = null;
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect(g);
            }
        }, CONNECT_MS);
    }

    private synchronized void connect(final int g) {
        if (g != gen) {
            return;
        }
        File local = connParams == null ? null : new File(connParams);
        if (local != null && local.isFile()) {
            if (!readRecording(local)) {
                camState = -6150;
                return;
            }
        } else {
            TDevNodeInfor info = CameraTable.parse(connParams);
            int ret = CameraTable.open(info);
            if (ret == 0 && info.iChNo >= CameraTable.find(info).channels) {
                ret = -6150;
            }
            if (ret != 0) {
                camState = ret;
                return;
            }
            label = CameraTable.find(info).name;
            channel = info.iChNo;
            length = 0;
            if (file != null) {
                wallStart = millis(file.syear, file.smonth, file.sday, file.shour, file.sminute, file.ssecond);
                length = millis(file.eyear, file.emonth, file.eday, file.ehour, file.eminute, file.esecond) - wallStart;
            }
        }
        camState = 2;
        playerState = 1;
        basePos = 0;
        anchor = SystemClock.uptimeMillis();
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (PlayerCore.this) {
                    if (g != gen || camState != 2) {
                        return;
                    }
                    if (!IsPausing) {
                        drawFrame();
                    }
                }
                main.postDelayed(this, FRAME_MS);
            }
        });
    }

    private void drawFrame() {
        long time = length > 0 ? wallStart + position() : System.currentTimeMillis();
        frame = FrameMaker.draw(label, channel, time);
        if (view != null) {
            view.setImageBitmap(frame);
        }
        if (rec != null) {
            long offset = SystemClock.uptimeMillis() - recStart;
            try {
                rec.write(offset + "\n");
            } catch (IOException e) {
                endRecording();
            }
            if (recLimit > 0 && offset >= recLimit) {
                endRecording();
            }
        }
    }

    private long position() {
        long p = basePos + (IsPausing ? 0 : SystemClock.uptimeMillis() - anchor);
        return length > 0 ? Math.min(p, length) : p;
    }

    public synchronized void Stop() {
        gen++;
        endRecording();
        camState = 4;
        playerState = 4;
        isStop = true;
        IsPausing = false;
        ppt = false;
    }

    public synchronized void Pause() {
        if (camState == 2 && !IsPausing) {
            basePos = position();
            IsPausing = true;
            playerState = 6;
        }
    }

    public synchronized void Resume() {
        if (IsPausing) {
            anchor = SystemClock.uptimeMillis();
            IsPausing = false;
            if (camState == 2) {
                playerState = 1;
            }
        }
    }

    public int PlayCoreGetCameraPlayerState() {
        return camState;
    }

    public int GetPlayerState() {
        return playerState;
    }

    /** Position in the file in ms; it stops at GetFileAllTime_Int. */
    public synchronized int GetCurrentPlayTime_Int() {
        return camState == 2 && length > 0 ? (int) position() : 0;
    }

    /** Length of the file in ms; 0 for live video. */
    public synchronized int GetFileAllTime_Int() {
        return (int) length;
    }

    public synchronized void SeekFilePos(int seconds, int type) {
        if (camState == 2 && length > 0) {
            basePos = Math.max(0, Math.min(seconds * 1000L, length));
            anchor = SystemClock.uptimeMillis();
        }
    }

    /** The model of the player; the simulated one has a single model. */
    public void SetPlayModel(int model) {
    }

    public synchronized int GetPlayFrameRate() {
        return camState == 2 && !IsPausing ? (stream == 0 ? 25 : stream == 1 ? 15 : 10) : 0;
    }

    /** In kbit/s. */
    public synchronized int GetFrameBitRate() {
        return camState == 2 && !IsPausing ? (stream == 0 ? 2048 : stream == 1 ? 512 : 256) : 0;
    }

    public String GetConnectedType() {
        return "P";
    }

    public synchronized void OpenAudio() {
        voicePause = false;
    }

    public synchronized void CloseAudio() {
        voicePause = true;
    }

    /** True while the sound is off. */
    public synchronized boolean GetIsVoicePause() {
        return voicePause;
    }

    /** Switches a media stream of the connection; the simulated device has no sound to send. */
    public int PlayCtrlMediaStream(int on, int type) {
        return 0;
    }

    public synchronized void SetPPtMode(boolean on) {
        pptMode = on;
    }

    public synchronized void StartPPTAudio() {
        ppt = pptMode;
    }

    public synchronized void StopPPTAudio() {
        ppt = false;
    }

    /** True while talking. */
    public synchronized boolean GetIsPPT() {
        return ppt;
    }

    public void SetPtz(byte cmd, int step) {
        ptzCmd = cmd;
        ptzStep = step;
    }

    public void SetPtzEx(int cmd, int preset) {
        ptzExCmd = cmd;
        ptzPreset = preset;
    }

    /** The channel and stream playing, or null when not playing a device. */
    public synchronized TDevNodeInfor CameraQueryChInfo() {
        TDevNodeInfor info = CameraTable.parse(connParams);
        if (camState != 2 || info == null) {
            return null;
        }
        info.streamtype = stream;
        return info;
    }

    /** Switches the stream while playing. @return 0, or -1 when not playing a device */
    public synchronized int CameraSwitchChannel(int chNo, int stream) {
        if (camState != 2 || CameraTable.parse(connParams) == null) {
            return -1;
        }
        this.stream = stream;
        return 0;
    }

    /** A custom command to the device; see CameraTable.Camera.customFunc. */
    public synchronized byte[] CallCustomFunc(int cmd, byte[] in) {
        TDevNodeInfor info = CameraTable.parse(connParams);
        if (CameraTable.open(info) != 0) {
            return null;
        }
        return CameraTable.find(info).customFunc(cmd, in);
    }

    public synchronized void SetAlbumPath(String path) {
        albumPath = path;
    }

    /** With true, writes the current frame as a JPEG file into the album path. */
    public synchronized void SetSnapPicture(boolean snap) {
        if (!snap || frame == null || albumPath == null) {
            return;
        }
        File f = new File(albumPath, stamp("yyyyMMddHHmmssSSS") + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(FrameMaker.jpeg(frame));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            f.delete();
        }
    }

    public synchronized void SetVideoPath(String path) {
        videoPath = path;
    }

    /** Starts (while playing) or ends a local recording into the video path. */
    public synchronized void SetSnapVideo(boolean on) {
        if (!on) {
            endRecording();
            return;
        }
        if (rec != null || camState != 2 || videoPath == null) {
            return;
        }
        try {
            rec = new FileWriter(new File(videoPath, stamp("yyyyMMddHHmmss") + ".mp4"));
            rec.write(REC_MAGIC + "\n" + label + "\n" + channel + "\n" + System.currentTimeMillis() + "\n0\n");
            recStart = SystemClock.uptimeMillis();
        } catch (IOException e) {
            endRecording();
        }
    }

    /** Ends a recording by itself after this many seconds. */
    public synchronized void SetVideorecordtime(int seconds, boolean on) {
        recLimit = on ? seconds * 1000L : 0;
    }

    public synchronized boolean GetIsSnapVideo() {
        return rec != null;
    }

    private void endRecording() {
        if (rec == null) {
            return;
        }
        try {
            rec.write((SystemClock.uptimeMillis() - recStart) + "\n");
            rec.close();
        } catch (IOException e) {
            // the file keeps the frames written so far
        }
        rec = null;
    }

    private boolean readRecording(File f) {
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader r = new BufferedReader(new FileReader(f));
            try {
                String line;
                while ((line = r.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                r.close();
            }
            if (lines.size() < 5 || !REC_MAGIC.equals(lines.get(0))) {
                return false;
            }
            label = lines.get(1);
            channel = Integer.parseInt(lines.get(2));
            wallStart = Long.parseLong(lines.get(3));
            length = Math.max(1, Long.parseLong(lines.get(lines.size() - 1)));
            return true;
        } catch (IOException e) {
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static long millis(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    private static String stamp(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
