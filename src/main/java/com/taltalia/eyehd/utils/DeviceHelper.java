/*
 * Singleton that runs device operations (loading the device list, listing channels, searching
 * remote recordings and pictures, downloading a picture, adding, modifying and deleting device
 * nodes, searching the LAN, filling in device details) and reports most of them to a LoadListener.
 * Each listener is wrapped in a LoadHandler; the methods post code 0 when work begins, then 1 with
 * a payload on success or -1 on failure. Work runs on the ThreadPool executor or through SdkApi
 * and DeviceManager calls, whose Handler reply codes are mapped to 1 or -1. getChanelList and
 * getDeviceAllInfo instead return their result directly. Shared state includes
 * DeviceManager.dlist, AndroidApplication.namedeviceMap and picture files under
 * Constants.downloadDir.
 */
package com.taltalia.eyehd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerDownFileCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TDownFrame;
import com.Player.Source.TFileListNode;
import com.Player.Source.TSearchDev;
import com.Player.Source.TVideoFile;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.app.SdkApi;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.OnlineDevice;
import com.taltalia.eyehd.entity.Picture;
import com.taltalia.eyehd.entity.User;
import com.taltalia.eyehd.entity.Video;
import com.taltalia.eyehd.exception.DeviceException;
import com.taltalia.eyehd.fragment.BaseWindowFragment;
import com.taltalia.eyehd.fragment.PlaybackFragment;
import com.taltalia.eyehd.handler.LoadHandler;
import com.taltalia.eyehd.listener.LoadListener;
import com.taltalia.eyehd.sqlite.DbService;
import com.taltalia.eyehd.task.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备业务处理类
 */
public class DeviceHelper {

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static DeviceHelper instance;
    /**
     * Passed to PlayerClient.StartSearchDev by searchOnlineDev; nothing in this class changes it.
     */
    private int mWaitSecond = 10;

    /**
     * Private, so instances can only come from getInstance.
     */
    private DeviceHelper() {

    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each building an instance.
     */
    public static DeviceHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceHelper.class) {
                if (instance == null) {
                    instance = new DeviceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 设备登录
     */
    public Device deviceLogin(Device device) throws DeviceException {
        return null;
    }

    /**
     * Posts 0, then asks DeviceManager.getDevicelist for the list and maps its reply. Code 7 with
     * a non-empty list becomes 1 with that list. Code 0, code 7 with a null or empty list, and any
     * other code become -1.
     */
    public void getDeviceList(LoadListener listener, Context context, boolean isGetAll) {
        final Handler handler = new LoadHandler(listener);
        HandlerUtils.sendMsg(handler, 0);
        DeviceManager.getDevicelist(context, isGetAll, new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 0:
                        HandlerUtils.sendMsg(handler, -1);
                        break;
                    case 7:
                        // The payload of code 7 is cast unchecked, so the caller of the inner
                        // Handler must put a List<Device> in msg.obj.
                        List<Device> dlist = (List<Device>) msg.obj;
                        // An empty list counts as a failure here, unlike getDeviceListAllInfo,
                        // which passes the list on whatever it holds.
                        if (dlist != null && dlist.size() > 0) {
                            HandlerUtils.sendMsg(handler, 1, dlist);
                        } else {
                            HandlerUtils.sendMsg(handler, -1);
                        }
                        break;
                    default:
                        HandlerUtils.sendMsg(handler, -1);
                        break;
                }
            }

        });
    }

    /**
     * Returns null when device is null. Otherwise it returns the device's child channels, or a
     * one-element list holding the device itself when it has no child list. With a filter whose
     * name is non-empty, the result is instead built from DeviceManager.getDevices(), so the
     * channels found above are replaced.
     */
    public ArrayList<Device> getChanelList(Device device, User user, Device filter, LoadListener listener) throws DeviceException {
        List<Device> dlist = DeviceManager.getDevices();
        ArrayList<Device> list = null;

        if (device != null) {
            list = device.getChild();
            if (list == null) {
                list = new ArrayList<Device>();
                list.add(device);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    // Each child channel takes the parent device's preview stream.
                    list.get(i).previewStream = device.getPreviewStream();
                }
            }
            if (list != null) {
                // Matching is a substring test: filter name "cam" keeps devices named "cam1" and
                // "frontcam" but not "Cam2".
                if (filter != null && !TextUtils.isEmpty(filter.getDevicename())) {
                    ArrayList<Device> tmpList = new ArrayList<Device>();
                    for (Device d : dlist) {
                        if (d.getDevicename().contains(filter.getDevicename())) {
                            tmpList.add(d);
                        }
                    }
                    list = tmpList;
                }
            }
        }
        return list;
    }

    public void getAllChanel() {
    }

    /**
     * Returns null right away. The search runs on a ThreadPool worker, and the list reaches the
     * listener later under the bundle key "result".
     */
    public List<TVideoFile> searchRemoteVideo(final Device device, final Video video, final Context context, LoadListener listener, final int recordStream) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Code 0 is posted from the worker thread, after the task has started.
                handler.sendEmptyMessage(0);
                List<TVideoFile> result = null;

                boolean isUpdate = false;
                // For a non-zero record stream, the device ability is queried with code 1952 and a
                // one-byte buffer. If that call returns true, the device's playback stream is set
                // to 0 and the search uses stream 0. Example: recordStream 1 with a true result
                // searches stream 0; with false it searches stream 1.
                if (recordStream != 0) {
                    byte[] inputData = new byte[1];
                    boolean ret = BaseWindowFragment.getDeviceAbility(device.getPlaynode().connecParams, 1952, inputData, 2);
                    if (ret) {
                        device.setPlaybackStream(0);
                        isUpdate = true;
                    }
                }
                if (isUpdate) {
                    result = SdkApi.searchVideo(device.getPlaynode().connecParams, video.getStarttime(), video.getEndtime(), video.getRecordType(), context, 0);
                } else {
                    result = SdkApi.searchVideo(device.getPlaynode().connecParams, video.getStarttime(), video.getEndtime(), video.getRecordType(), context, recordStream);
                }

                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", (Serializable) result);
                msg.setData(bundle);
                // Code 1 is sent whatever the search returned, so a null or empty result still
                // arrives as success.
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
        return null;
    }

    /**
     * Runs the picture search on a ThreadPool worker. A non-empty list is sent as code 1 under
     * "result", and an empty list as code -1.
     */
    public void searchPic(final String deviceId, final Picture picture, final Context context, LoadListener listener) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                List<TVideoFile> result = null;
                result = SdkApi.searchPicFile(deviceId, picture.getStarttime(), picture.getEndtime(), context);
                if (result.size() > 0) {
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", (Serializable) result);
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Pictures are cached as downloadDir + FileName + ".jpeg". A file already there is reported as
     * code 1 with the file name, without contacting the device. Otherwise the picture is
     * downloaded, decoded, downscaled and saved.
     */
    public void downloadPic(final String deviceId, final TVideoFile tVideoFile, int index, final Context context,
                            LoadListener listener, int position) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                PlayerDownFileCore playerDownFileCore = null;
                // The name is appended to the directory string directly, so downloadDir must end
                // with a path separator for the file to land inside it.
                File file = new File(Constants.downloadDir + tVideoFile.FileName + ".jpeg");
                if (file.exists()) {
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", tVideoFile.FileName);
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    playerDownFileCore = new PlayerDownFileCore(deviceId);
                    // A non-zero return from StartDownFile is taken as a started download; zero
                    // goes to the -1 branch.
                    int ret = playerDownFileCore.StartDownFile(tVideoFile.FileName, tVideoFile.nFileSize, 0, new TDateTime(), new TDateTime());
                    if (ret != 0) {
                        TDownFrame mFrame = null;
                        // Reads at least once, then polls every 100 ms until the downloaded size
                        // reaches the total size. Only the last frame read is decoded.
                        do {
                            mFrame = playerDownFileCore.GetDownFileData();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (playerDownFileCore.CurrentDownSize < playerDownFileCore.AllFileSize);
                        // Only the data of the last frame read is decoded.
                        byte[] bytes = mFrame.iData;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the image bounds. calculateInSampleSize uses
                        // them against a 480x800 target, and the second decode builds the
                        // subsampled bitmap. An inSampleSize of 2 halves each side, so 1920x1080
                        // decodes as 960x540.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        options.inSampleSize = PlaybackFragment.calculateInSampleSize(options, 480, 800);
                        options.inJustDecodeBounds = false;
                        Bitmap bMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        // savePic writes to the same path that file points at.
                        savePic(bMap, tVideoFile.FileName, Constants.downloadDir);
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("result", tVideoFile.FileName);
                        msg.setData(bundle);
                        // savePic deletes the file when saving fails, so the file's existence
                        // after the call decides between 1 and -1.
                        msg.what = file.exists() ? 1 : -1;
                        handler.sendMessage(msg);

                    } else {
                        Message msg = Message.obtain();
                        msg.what = -1;
                        handler.sendMessage(msg);
                    }
                    // Stop is called after both a started and a refused download.
                    playerDownFileCore.StopDownFile();
                }
            }
        });

    }

    /**
     * Writes nothing if the file already exists. Otherwise it saves the bitmap as a JPEG at
     * quality 100. A failure to create the file is only logged, and the write is still attempted.
     */
    private void savePic(Bitmap b, String strFileName, String path) {
        File file = new File(path + strFileName + ".jpeg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            FileOutputStream fos = null;
            boolean saved = false;
            try {
                fos = new FileOutputStream(path + strFileName + ".jpeg");
                // A null bitmap throws here; the catch below turns that into saved = false.
                saved = b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (Exception e) {
                saved = false;
                e.printStackTrace();
            } finally {
                // The stream is closed on every path. A save that failed is then deleted, so no
                // partial file is left behind.
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!saved) {
                    file.delete();
                }
            }
        }

    }

    /**
     * Type 0 selects connection mode 2 and type 1 selects mode 0; any other type keeps 0.
     * getDeviceAllInfo maps mode 2 back to linktype 0 and mode 0 to linktype 1, so type here lines
     * up with linktype there. Reply 10 becomes 1 with the bean; -10 and any other code become -1.
     */
    public void addDevice(final Device bean, LoadListener listener, final Context context, int type) {
        final Handler handler = new LoadHandler(listener);
        HandlerUtils.sendMsg(handler, 0);

        // Called before ClientCore.getInstance() is used; its return value is discarded.
        Utils.getClient();
        int conn_mode = 0;
        switch (type) {
            case 0:
                conn_mode = 2;
                break;
            case 1:
                conn_mode = 0;
                break;

        }

        SdkApi.addNodeInfo(context, ClientCore.getInstance(), bean.devicename, 0, 1, conn_mode, 1009, bean.serial, bean.address, bean.port,
                bean.username, bean.pwd, bean.channels, 0, bean.streamAll, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case -10:
                                HandlerUtils.sendMsg(handler, -1);
                                break;
                            case 10:
                                HandlerUtils.sendMsg(handler, 1, bean);
                                break;
                            default:
                                HandlerUtils.sendMsg(handler, -1);
                                break;
                        }
                    }
                });

    }

    /**
     * Retries every second until namedeviceMap holds devName, so it returns only a non-null
     * device. Each retry runs on the calling thread and blocks it.
     */
    public Device getDevByName(final Context context, String devName) {
        Device device = AndroidApplication.namedeviceMap.get(devName);
        while (device == null) {
            // An interrupt does not end the wait; it is logged and the loop keeps polling.
            try {
                Thread.sleep(1000);
                LogUtils.i("fetch device fail , sleep and fetch later");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each retry looks the name up again on the same thread.
            device = AndroidApplication.namedeviceMap.get(devName);
        }

        return device;
    }

    /**
     * Reports -1 when the device, its play node or that node's TFileListNode is null. The switch
     * holds only a default branch, so every type value takes the same path. The node id is sent as
     * the decimal string of dwNodeId, and node type and vendor come from the node; the other
     * fields come from the device. Reply 12 becomes 1; -12 and any other code become -1.
     */
    public void modifyDevice(Device device, LoadListener listener, int type, final Context context) {
        final Handler handler = new LoadHandler(listener);
        HandlerUtils.sendMsg(handler, 0);
        TFileListNode node = null;
        if (device != null && device.getPlaynode() != null) {
            node = device.getPlaynode().node;
        }

        if (node == null) {
            LogUtils.e("node==null");
            HandlerUtils.sendMsg(handler, -1);
            return;
        } else {
            LogUtils.i("node is ok");
        }
        switch (type) {
            default:
                SdkApi.modifyNodeInfo(context, ClientCore.getInstance(), String.valueOf(node.dwNodeId), device.devicename, node.iNodeType, node.usVendorId, device.serial, device.address,
                        device.port, device.username, device.pwd, 0, device.streamAll, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what) {
                                    case -12:
                                        HandlerUtils.sendMsg(handler, -1);
                                        break;
                                    case 12:
                                        HandlerUtils.sendMsg(handler, 1);
                                        break;

                                    default:
                                        HandlerUtils.sendMsg(handler, -1);
                                        break;
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Asks SdkApi to delete the node. On reply 11 it also removes the device and its channels from
     * the local database and from DeviceManager.dlist.
     */
    public void deleteDevice(final Device device, final Context context, LoadListener listener) {
        final Handler handler = new LoadHandler(listener);
        HandlerUtils.sendMsg(handler, 0);
        Utils.getClient();
        // With no device or no play node, the listener is sent a failure (-1).
        if (device != null && device.getPlaynode() != null) {
            SdkApi.deleteNodeInfo(context, ClientCore.getInstance(), String.valueOf(device.getPlaynode().node.dwNodeId), device.getPlaynode().node.ucNodeKind,
                    device.getPlaynode().node.id_type, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case -11:
                                    HandlerUtils.sendMsg(handler, -1);
                                    break;
                                case 11:
                                    try {
                                        // With no filter, this yields the device's channels, or
                                        // the device itself, which are then removed from the
                                        // database in one batch.
                                        List<Device> devList = getChanelList(device, null, null, null);
                                        DbService.getInstance(context).batchRemoveDevice(devList);

                                        // only the first device with the same name is removed
                                        for (Device dev : DeviceManager.dlist) {
                                            if (dev.getDevicename().equals(device.getDevicename())) {
                                                DeviceManager.dlist.remove(dev);
                                                // Leaving the for-each loop right after remove means
                                                // iteration never continues over a list that was
                                                // just changed.
                                                break;
                                            }
                                        }

                                    } catch (DeviceException e) {
                                        e.printStackTrace();
                                    }
                                    // Success is reported even when getChanelList threw and the
                                    // local cleanup was skipped.
                                    HandlerUtils.sendMsg(handler, 1);
                                    break;

                                default:
                                    HandlerUtils.sendMsg(handler, -1);
                                    break;
                            }
                        }
                    });
        } else {
            HandlerUtils.sendMsg(handler, -1);
        }
    }

    /**
     * Same flow as getDeviceList, except that code 7 always becomes 1 with msg.obj as sent, even
     * when that list is null or empty. The preference object is only read for a log line.
     */
    public void getDeviceListAllInfo(final Context context, boolean isGetAll, LoadListener listener) {
        final Handler handler = new LoadHandler(listener);
        HandlerUtils.sendMsg(handler, 0);

        SpUtil sp = SpUtil.getInstance(context);

        LogUtils.i("sp.hasLoadDevice()=" + sp.hasLoadDevice());

        DeviceManager.getDevicelist(context, isGetAll, new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 0:
                        HandlerUtils.sendMsg(handler, -1);
                        break;
                    case 7:
                        List<Device> dlist = (List<Device>) msg.obj;
                        HandlerUtils.sendMsg(handler, 1, dlist);
                        break;
                    default:
                        HandlerUtils.sendMsg(handler, -1);
                        break;
                }
            }

        });
    }

    /**
     * Code 0 is posted on the calling thread before the worker starts.
     */
    public void searchOnlineDev(Context context, LoadListener listener) {
        final Handler handler = new LoadHandler(listener);
        HandlerUtils.sendMsg(handler, 0);
        AndroidApplication ua = AndroidApplication.getInstance();
        final PlayerClient pClient = ua.getPc();
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                List<OnlineDevice> onlineDevInfoList = new ArrayList<OnlineDevice>();
                // The return value is the number of devices found. A result of 3 reads indices 0,
                // 1 and 2; zero or a negative value reports -1.
                int searchRet = pClient.StartSearchDev(mWaitSecond);
                if (searchRet > 0) {
                    for (int i = 0; i < searchRet; i++) {
                        TSearchDev tsearch = pClient.SearchDevByIndex(i);
                        OnlineDevice searchInfo = new OnlineDevice(tsearch.dwVendorId, tsearch.sDevName, tsearch.sDevId,
									tsearch.sDevUserName, tsearch.bIfSetPwd, tsearch.bIfEnableDhcp,
									tsearch.sAdapterName_1, tsearch.sAdapterMac_1, tsearch.sIpaddr_1,
									tsearch.sNetmask_1, tsearch.sGateway_1, tsearch.usChNum, tsearch.iDevPort,
									tsearch.sDevModel, tsearch.sCustomFlag);
                        onlineDevInfoList.add(searchInfo);
                    }
                    HandlerUtils.sendMsg(handler, 1, onlineDevInfoList);
                } else {
                    HandlerUtils.sendMsg(handler, -1);
                }
            }
        });

    }

    /**
     * Fills the device in place and returns the same object; a null device is returned as null.
     * Connection fields are copied only when the node exists and conversion gives a non-null
     * result. The stream mapping below runs whenever the play node exists, using whatever
     * streamAll already holds.
     */
    public Device getDeviceAllInfo(Device device) {
        if (device != null && device.getPlaynode() != null) {
            LogUtils.i("device.getPlaynode().node==null is" + (device.getPlaynode().node == null));

            TDevNodeInfor info = device.getPlaynode().node == null ? null : TDevNodeInfor.changeToTDevNodeInfor(device.getPlaynode().connecParams, device.getPlaynode().node.iConnMode);
            if (info != null) {
                device.address = info.pAddress;
                device.username = info.pDevUser;
                device.pwd = info.pDevPwd;
                device.streamAll = info.streamtype;
                device.serial = info.pDevId;
                device.port = info.devport;
                device.vendor = info.dwVendorId;
                device.iChNo = info.iChNo;

                // Connection mode 0 gives linktype 1 and mode 2 gives linktype 0; any other mode
                // leaves linktype unchanged.
                switch (device.getPlaynode().node.iConnMode) {
                    case 0:
                        device.linktype = 1;
                        break;
                    case 2:
                        device.linktype = 0;
                        break;
                }
            }
            // For streamAll 0 to 5, preview is streamAll / 2 and playback is streamAll % 2: 5
            // gives preview 2 and playback 1. Values outside 0 to 5 leave both streams unchanged.
            switch (device.streamAll) {
                case 0:
                    device.setPlaybackStream(0);
                    device.setPreviewStream(0);
                    break;
                case 1:
                    device.setPreviewStream(0);
                    device.setPlaybackStream(1);
                    break;
                case 2:
                    device.setPreviewStream(1);
                    device.setPlaybackStream(0);
                    break;
                case 3:
                    device.setPreviewStream(1);
                    device.setPlaybackStream(1);
                    break;
                case 4:
                    device.setPreviewStream(2);
                    device.setPlaybackStream(0);
                    break;
                case 5:
                    device.setPreviewStream(2);
                    device.setPlaybackStream(1);
                    break;
            }

        }
        return device;
    }

}
