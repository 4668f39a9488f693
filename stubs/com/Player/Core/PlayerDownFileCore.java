// Stand-in for the camera maker's SDK: downloads a stored picture from a simulated camera of the
// camera table (CameraTable). The picture (a name found by PlayerSearchCore.SearchPicFile) is
// made by code as one small JPEG and delivered whole in a single block. No network is used.
package com.Player.Core;

import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TDownFrame;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A file download from the device of a connection string. */
public class PlayerDownFileCore {
    /** Bytes delivered so far and in all. */
    public volatile int CurrentDownSize;
    public volatile int AllFileSize;

    private final TDevNodeInfor info;
    private byte[] data;

    public PlayerDownFileCore(String connParams) {
        info = CameraTable.parse(connParams);
    }

    /** @return 1 when the download started, 0 when the device or the file is unknown */
    public synchronized int StartDownFile(String fileName, int size, int type, TDateTime start, TDateTime end) {
        if (CameraTable.open(info) != 0) {
            return 0;
        }
        CameraTable.Camera cam = CameraTable.find(info);
        String prefix = cam.key + String.format(Locale.US, "_CH%02d_", info.iChNo + 1);
        if (fileName == null || !fileName.startsWith(prefix)) {
            return 0;
        }
        Date time;
        try {
            time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(fileName.substring(prefix.length()));
        } catch (ParseException e) {
            return 0;
        }
        data = FrameMaker.jpeg(FrameMaker.draw(cam.name, info.iChNo, time.getTime()));
        CurrentDownSize = 0;
        AllFileSize = data.length;
        return 1;
    }

    /** The whole file. */
    public synchronized TDownFrame GetDownFileData() {
        TDownFrame frame = new TDownFrame();
        frame.iData = data;
        CurrentDownSize = AllFileSize;
        return frame;
    }

    public synchronized void StopDownFile() {
        data = null;
    }
}
