/*
 * Shows the scanned pictures and recordings in a grid with sticky headers and works in two modes:
 * Normal, where a tap opens the pager, and Edit, where the adapter tracks a selection to share or
 * delete. ImageScanner delivers the file list asynchronously; loadFiles puts it into mGirdList and
 * the adapter. The adapter reports selection changes through onItemSelected, which stores
 * selectedList and enables share and delete. Files are rescanned when the activity finishes
 * showing content, on resume when nothing is selected, on result 200 from the pager and after a
 * deletion. Mode changes should go through setMode so the adapter, listener and bottom bars stay
 * in step.
 */
package com.taltalia.eyehd.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.ImagePagerActivity;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.adapter.StickyGridAdapter;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.entity.GridItem;
import com.taltalia.eyehd.entity.Mode;
import com.taltalia.eyehd.image.ImageScanner;
import com.taltalia.eyehd.listener.OnItemSelectorListener;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileManagerFragment extends BaseFrg implements View.OnClickListener, OnItemSelectorListener, MainActivity.OnContentShowCompletedListener
{

    private StickyGridHeadersGridView mGridView;

    private ImageScanner mScanner;

    private View mView;
    private List<GridItem> mGirdList = new ArrayList<GridItem>();
    private RelativeLayout llBottom; // 默认底部按钮
    private ImageView ivEditFile; // 默认请求下的编辑按钮
    private RelativeLayout rlBottom2; // 编辑下的底部按钮
    private ImageView ivEditFileCancel, ivShare, ivDel, ivAllSelected;
    // 模式：编辑/默认
    public Mode mode;
    private List<String> selectedList;
    private StickyGridAdapter adapter;
    private MainActivity activity;
    private boolean isAllSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_filemanager, null);
        activity = (MainActivity)getActivity();
        mode = Mode.Normal;
        initView();
        // The activity calls back onShowCompleted, which triggers the first scan.
        activity.setOnContentShowCompletedListener(this);
        return mView;
    }

    @Override
    public void onShowCompleted()
    {
        loadFiles();
    }

    private void initView()
    {
        ivEditFileCancel = (ImageView)mView.findViewById(R.id.iv_file_edit_cancel2);
        ivEditFileCancel.setOnClickListener(this);
        ivEditFile = (ImageView)mView.findViewById(R.id.iv_file_edit2);
        ivEditFile.setOnClickListener(this);
        mGridView = (StickyGridHeadersGridView)mView.findViewById(R.id.file_grid);
        llBottom = (RelativeLayout)mView.findViewById(R.id.ll_edit);
        rlBottom2 = (RelativeLayout)mView.findViewById(R.id.rl_edit2);
        ivShare = (ImageView)mView.findViewById(R.id.iv_file_share);
        ivDel = (ImageView)mView.findViewById(R.id.iv_file_delete);
        ivAllSelected = (ImageView)mView.findViewById(R.id.iv_all_select_file);
        ivAllSelected.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        mScanner = new ImageScanner(getActivity());
        // The adapter starts with the initial mode; later changes reach it only through setMode.
        adapter = new StickyGridAdapter(getActivity(), mGirdList, mGridView, mode);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // In Edit mode this listener does nothing.
                if (mode == Mode.Normal)
                {
                    Intent intent = new Intent(FileManagerFragment.this.getActivity(), ImagePagerActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole list is passed with the tapped position; the Serializable cast
                    // holds for an ArrayList and requires the scanner's list to be serializable
                    // too.
                    bundle.putSerializable(ImagePagerActivity.EXTRA_IMAGE_URLS, (Serializable)mGirdList);
                    intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
                    intent.putExtras(bundle);
                    // onActivityResult ignores the request code 100 and only checks for result
                    // code 200.
                    FileManagerFragment.this.startActivityForResult(intent, 100);
                }
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Returning false in Edit mode leaves the long press unconsumed.
                if (mode == Mode.Edit)
                {
                    return false;
                }
                if (mode == Mode.Normal)
                {
                    // The long-pressed item becomes the first selection right after switching to
                    // Edit mode.
                    FileManagerFragment.this.setMode(Mode.Edit);
                    adapter.handleClick(position);
                }
                return true;
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A non-empty selection blocks the rescan so the user's choice is not replaced by new
        // data.
        if (selectedList == null || selectedList.isEmpty())
        {
            loadFiles();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (hidden)
        {
            onPause();
        }
        else
        {
            // Showing a hidden fragment does not resume it by itself, so onResume is called by
            // hand.
            onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 200 with data from the pager triggers a rescan.
        if (resultCode == 200 && data != null)
        {
            loadFiles();
        }
    }

    public void loadFiles()
    {
        mScanner.scanImages(new ImageScanner.ScanCompleteCallBack()
        {

            @Override
            public void scanComplete(List<GridItem> fileList)
            {
                // The old list is emptied, then the field points at the scanner's list, which the
                // adapter receives through setList.
                mGirdList.clear();
                mGirdList = fileList;
                adapter.clear();
                adapter.setList(mGirdList);
                adapter.isFirstEnter = true;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v == ivEditFile)
        {
            FileManagerFragment.this.setMode(Mode.Edit);
        }
        else if (v == ivEditFileCancel)
        {
            FileManagerFragment.this.setMode(Mode.Normal);
            isAllSelected = false;
        }
        else if (v == ivShare)
        {
            // mimeType ends up holding the type of the last selected file.
            String mimeType = null;
            if (selectedList == null || selectedList.isEmpty())
            {
                return;
            }

            ArrayList<Uri> uris = new ArrayList<Uri>();
            boolean isAllImage = true;
            for (int i = 0; i < selectedList.size(); ++i)
            {
                File f = new File(selectedList.get(i));
                mimeType = Utils.getMimeType(f.getAbsolutePath());
                if (!mimeType.startsWith("image/"))
                {
                    isAllImage = false;
                }
                Uri u = Uri.fromFile(f);
                uris.add(u);
            }

            boolean multiple = uris.size() > 1;
            Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            if (multiple)
            {
                if (isAllImage)
                {
                    intent.setType(mimeType);
                }
                else
                {
                    intent.setType("file/*");
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            else
            {
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }

            // Starts only when some app can take the intent; otherwise the tap has no effect.
            if (Utils.hasApplication(getActivity(), intent))
            {
                startActivity(intent);
            }
        }
        else if (v == ivDel)
        {
            if (selectedList == null || selectedList.isEmpty())
            {
                return;
            }

            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.resure_delete))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            FileManagerFragment.this.deleteFiles();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    }).create();
            dialog.show();
        }
        else if(v==ivAllSelected)
        {
        	// The adapter receives the value before it flips, so repeated taps pass false, true,
        	// false and so on; leaving Edit mode resets it to false.
        	adapter.selectAll(isAllSelected);
        	if(isAllSelected)
        	{
        		isAllSelected = false;
        		
        	}
        	else
        	{
        		isAllSelected = true;
        	}
        }
    }

    protected void deleteFiles()
    {
        // File.delete results are ignored, so files that fail to delete simply reappear in the
        // rescan that always follows.
        if (selectedList != null && !selectedList.isEmpty())
        {
            for (String file : selectedList)
            {
                File f = new File(file);
                f.delete();
            }
        }

        loadFiles();
    }

    /**
     * Edit mode registers this fragment for selection callbacks, shows the edit bar and disables
     * share and delete until a selection count above 0 arrives; Normal mode removes the listener,
     * hides the bar and calls adapter.clear().
     */
    public void setMode(Mode mode)
    {
        LogUtils.i("setMode = ");
        this.mode = mode;
        adapter.setMode(mode);
        if (mode == Mode.Edit)
        {
            adapter.setOnItemSelectorListener(this);
            rlBottom2.setVisibility(View.VISIBLE);
            ivEditFile.setVisibility(View.GONE);
            ivShare.setEnabled(false);
            ivDel.setEnabled(false);
        }
        else if (mode == Mode.Normal)
        {
            adapter.setOnItemSelectorListener(null);
            rlBottom2.setVisibility(View.GONE);
            ivEditFile.setVisibility(View.VISIBLE);
            adapter.clear();
        }
        LogUtils.i("end setMode = ");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the list and the adapter and removes the adapter's layout listener along with the
        // view.
        mGirdList.clear();
        adapter.clear();
        adapter.removeLayoutListener();
    }

    @Override
    public void onItemSelected(int selected, Object selectedList)
    {
        this.selectedList = (List<String>)selectedList;
        if (selected > 0)
        {
            ivShare.setEnabled(true);
            ivDel.setEnabled(true);
        }
        else if (selected == 0)
        {
            ivShare.setEnabled(false);
            ivDel.setEnabled(false);
        }
    }
    
}
