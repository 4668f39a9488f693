/*
 * Describes one recording as a list of TVideoFile pieces plus a cursor, dataIndex, that hasNext,
 * next and getCurrentFile move over or read. It also holds start and end times as Date, and
 * converts them on request into Date_Time fields. The file name reported comes from the current
 * file once getCurrentFile or setCurrentFile has set it. Otherwise it comes from the stored name.
 */
package com.taltalia.eyehd.entity;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Video {
    private long id;
    private int type;
    private String name;	// 文件名，有当前播放文件时以其文件名为准
    private String path;	// 文件路径
    private List<TVideoFile> data = new ArrayList<TVideoFile>();	// 文件列表
    private int dataIndex;
    private TVideoFile currentFile;	// 当前播放的文件
    private Date starttime;
    private long currentPos;	// 当前播放位置
    private Date endtime;
    private String deviceid;
    private int recordType;
    private long seek;
    /**
     * Only stored and returned here; callers decide when playback should restart from the
     * beginning.
     */
    private boolean isNeedSeekToStart;

    /** 本地录像 */
    public final int LOCAL_VIDEO = 1;
    /** 远程录像 */
    public final int REMOTE_VIDEO = 2;

    public boolean isNeedSeekToStart() {
        return isNeedSeekToStart;
    }

    public void setNeedSeekToStart(boolean needSeekToStart) {
        this.isNeedSeekToStart = needSeekToStart;
    }

    /**
     * 是否拥有下一个视频文件
     * 
     * @return true时则具有下一视频文件，反之则无
     */
    public boolean hasNext() {
        // An empty list reports true, but next still returns null in that case because it checks
        // the size itself. With three files, dataIndex 2 gives false and dataIndex 0 or 1 gives
        // true.
        if (data.size() > 0) {
            if (dataIndex == (data.size() - 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Advances the cursor before reading. With dataIndex 0 and three files, the call moves to 1
     * and returns the second file. At the last index it returns null and leaves the cursor in
     * place.
     */
    public TVideoFile next() {
        if (data.size() > 0) {
            if (hasNext()) {
                dataIndex++;
                return data.get(dataIndex);
            }
        }
        return null;
    }

    /**
     *         文件 id
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     *         文件类型
     * @see {@link #LOCAL_VIDEO}
     * @see {@link #REMOTE_VIDEO}
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     *         文件名称
     */
    public String getName() {
        // A current file overrides the name set through setName.
        if(currentFile != null)
            return currentFile.FileName;
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     *         文件路径
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 	文件数据块
     */
    public List<TVideoFile> getData() {
        return data;
    }

    public void setData(List<TVideoFile> data) {
        this.data = data;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    /**
     *        文件开始时间 
     */
    public Date_Time getStarttime() {
        // Returns null when no start time is set. Otherwise the fields are read in the device's
        // default time zone.
        Date_Time s = new Date_Time();
        if (starttime != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(starttime);
            s.year = (short) cal.get(Calendar.YEAR);
            // Calendar counts months from 0, so March reads as 2 and is stored as 3.
            s.month = (short) (cal.get(Calendar.MONTH) + 1);
            s.day = (byte) cal.get(Calendar.DAY_OF_MONTH);
            s.hour = (byte) cal
                    .get(Calendar.HOUR_OF_DAY);
            s.minute = (byte) cal.get(Calendar.MINUTE);
            s.second = (byte) cal.get(Calendar.SECOND);
        } else {
            s = null;
        }
        return s;
    }

    public void setStarttime(Date starttime) {
        this.starttime = starttime;
    }

    /**
     * Raw start time as stored, without the Date_Time conversion.
     */
    public Date getStartDateTime() {
        return this.starttime;
    }

    public long getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(long currentPos) {
        this.currentPos = currentPos;
    }

    public long getSeek() {
        return seek;
    }

    public void setSeek(long seek) {
        this.seek = seek;
    }

    /**
     * Same conversion as getStarttime: null when unset, and the month is shifted from 0-based to
     * 1-based.
     */
    public Date_Time getEndtime() {
        Date_Time s = new Date_Time();
        if (endtime != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(endtime);
            s.year = (short) cal.get(Calendar.YEAR);
            s.month = (short) (cal.get(Calendar.MONTH) + 1);
            s.day = (byte) cal.get(Calendar.DAY_OF_MONTH);
            s.hour = (byte) cal
                    .get(Calendar.HOUR_OF_DAY);
            s.minute = (byte) cal.get(Calendar.MINUTE);
            s.second = (byte) cal.get(Calendar.SECOND);
        } else {
            s = null;
        }
        return s;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    public Date getEndDateTime() {
        return endtime;
    }

    /**
     *        该视频文件的码流类型
     */
    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public TVideoFile getCurrentFile() {
        // Also caches the file at dataIndex into currentFile, which changes what getName returns.
        // When the index is out of range it returns null but keeps the previously cached file.
        if (data != null && data.size() > 0) {
            if (dataIndex < data.size()) {
                currentFile = data.get(dataIndex);
                return  currentFile;
            }
        }
        return null;
    }

    public void setCurrentFile(TVideoFile currentFile) {
        this.currentFile = currentFile;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}
