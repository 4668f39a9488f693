/*
 * Holds data for one alarm output port: its working mode, channel number and port name, available
 * both as public fields and through getters and setters.
 */
package com.taltalia.eyehd.utils;

public class AlarmOutInfo {
	// 工作模式
	public int mode;
	// 通道号
	public int channalNub;
	// 端口 名称
	public String channalName;

	public AlarmOutInfo(int mode, int channalNub, String channalName){
		super();
		this.mode=mode;
		this.channalNub=channalNub;
		this.channalName=channalName;

	}

	/**
	 * Leaves mode and the channel number at 0 and the name null until they are set.
	 */
	public AlarmOutInfo(){
		super();
	}


	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getChannalNub() {
		return channalNub;
	}

	public void setChannalNub(int channalNub) {
		this.channalNub = channalNub;
	}

	public String getChannalName() {
		return channalName;
	}

	public void setChannalName(String channalName) {
		this.channalName = channalName;
	}

}
