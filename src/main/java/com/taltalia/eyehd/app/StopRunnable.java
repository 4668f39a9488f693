/*
 * This task removes one playback window's record from a BaseWindowFragment. When a listener is
 * given, it also queues that window's PlayerCore to be stopped rather than stopping it directly.
 */
package com.taltalia.eyehd.app;

import com.Player.Core.PlayerCore;
import com.taltalia.eyehd.entity.Player;
import com.taltalia.eyehd.fragment.BaseWindowFragment;

public class StopRunnable implements Runnable {
	public boolean isRunning;
	private BaseWindowFragment baseWindowFragment;
	private Player player;
	private int index;
	private Player.StopListener listener;

	public StopRunnable(Player player, int index, Player.StopListener listener, BaseWindowFragment baseWindowFragment) {
		super();
		this.player = player;
		this.index = index;
		this.listener = listener;
		this.baseWindowFragment = baseWindowFragment;
	}

	@Override
	public void run() {
		// 移除该窗口的记录
		baseWindowFragment.removeRecord(index);
		// This check runs after the record removal, so a null player still clears the window
		// record.
		if (player == null) {
			return;
		}
		if (this.listener != null) {
			// The same index selects both the record and the PlayerCore, so it must be within the
			// player's list.
			PlayerCore pc = player.getPlayer().get(index);
			listener.addNeedStopedPc(pc);// 加入待停止列表
			isRunning = false;
		}
	}

}
