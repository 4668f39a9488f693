/*
 * Keeps two position-keyed tables, one of PlayerCore instances and one of the RelativeLayout
 * around each, and keeps them aligned by swapping both together. Clearing a position first resumes
 * a paused player. It then either posts a delayed StopRunnable or hands the player to the
 * StopListener. Neither clearing path removes the entry from the player map.
 */
package com.taltalia.eyehd.entity;

import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.Player.Core.PlayerCore;
import com.taltalia.eyehd.app.StopRunnable;

import java.util.LinkedHashMap;

public class Player {
	// 当前表里面装的是原始的PlayerCore
    private LinkedHashMap<Integer, PlayerCore> pcList = new LinkedHashMap<Integer, PlayerCore>();
	// 当前表里面装的是PlayerCore对应的外层Layout
	private SparseArray<RelativeLayout> mRLArray = new SparseArray<RelativeLayout>();
    /**
     * Returns the live map, so callers that change it change this object's state directly.
     */
    public LinkedHashMap<Integer, PlayerCore> getPlayer() {
        return pcList;
    }

    public void setPlayer(LinkedHashMap<Integer, PlayerCore> pcList) {
        this.pcList = pcList;
    }

    public SparseArray<RelativeLayout> getRLArray() {
        return mRLArray;
    }

    public void setLl(SparseArray<RelativeLayout> ll) {
        this.mRLArray = ll;
    }
	
	/**
	 * Both tables must move together so that each player stays with its layout. If only one side
	 * held an entry, the other position ends up holding null, because a missing key reads as null
	 * and is put back.
	 */
	public void swap(int from, int to)
	{
		swapPlayer(from, to);
		swapLayout(from, to);
	}
	
	private void swapLayout(int from, int to)
	{
		RelativeLayout tempLayout = mRLArray.get(from);
		mRLArray.put(from, mRLArray.get(to));
		mRLArray.put(to, tempLayout);
	}
	
	private void swapPlayer(int from, int to)
	{
		PlayerCore pc = pcList.get(from);
		pcList.put(from, pcList.get(to));
		pcList.put(to, pc);
	}
	
	/**
	 * Delegates to clearPlayerAtPos, the variant that posts the runnable instead of calling the
	 * StopListener.
	 */
	public void clearAtPos(int pos, StopRunnable runnable)
	{
		clearPlayerAtPos(pos, runnable);
	}

	public void clearAtPos(int pos)
	{
		clearPlayerAtPos(pos);
	}
	
	public void clearPlayerAtPos(int pos, StopRunnable runnable)
	{
		PlayerCore pc = pcList.get(pos);
		if (pc != null)
        {
			if (pc.IsPausing)
			{
				pc.Resume();
			}
            // isRunning is set right after posting, so repeated calls with the same runnable post
            // it only once while the flag stays true.
            if (runnable != null && !runnable.isRunning) {
				Log.d("removeCallbacks", "postDelayed:" + pos);
                // The handler runs the runnable about 200 ms later on the looper it was created
                // on.
                handler.postDelayed(runnable, 200);
                runnable.isRunning = true;
            }
            if (pc.GetIsPPT()) {
                pc.StopPPTAudio();
            }
		}
    }

    /**
     * Requires setListener to have been called first, because a present player is passed to the
     * listener unconditionally.
     */
    public void clearPlayerAtPos(int pos)
    {
        PlayerCore pc = pcList.get(pos);
        if (pc != null)
        {
			if (pc.IsPausing)
			{
				pc.Resume();
			}
            listener.addNeedStopedPc(pc);
		}
    }
	
	/**
	 * Removes only an existing layout; an empty position is left untouched.
	 */
	public void clearLayoutAtPos(int pos)
	{
		if(mRLArray.get(pos) != null)
			mRLArray.remove(pos);
	}
	
	/**
	 * Player entries stay in the map after this call, while every layout entry is dropped.
	 */
	public void clearAll()
	{
		clearAllPc();
		mRLArray.clear();
	}
	
	/**
	 * Built with no arguments, so it binds to the looper of the thread that constructs this
	 * object, and that thread needs one.
	 */
	public Handler handler = new Handler();
	
	private void clearAllPc()
	{
		// Iterates over a copy of the keys, so changes to the map made while the loop runs cannot
		// disturb the iteration.
		Integer[] poss = new Integer[pcList.keySet().size()];
		pcList.keySet().toArray(poss);
		for (Integer pos : poss)
		{
			clearPlayerAtPos(pos);
		}
	}

    public StopListener listener;

    public void setListener(StopListener listener) {
        this.listener = listener;
    }

    public interface StopListener {
        void addNeedStopedPc(PlayerCore pc);
    }
}
