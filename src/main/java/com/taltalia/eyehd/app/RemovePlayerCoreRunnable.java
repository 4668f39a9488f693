/*
 * This is a Runnable that holds a page number, which starts at -1 until the constructor sets it.
 */
package com.taltalia.eyehd.app;

public class RemovePlayerCoreRunnable implements Runnable {
	public int pageNum = -1;
	
	public RemovePlayerCoreRunnable(int pageNum) {
		this.pageNum = pageNum;
	}
	
	@Override
	public void run() {
	}
	
}
