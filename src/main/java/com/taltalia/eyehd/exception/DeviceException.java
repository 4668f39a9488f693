/*
 * Checked exception for device operations, carrying only a message.
 */
package com.taltalia.eyehd.exception;

/**
 * 设备操作有关的异常
 */
public class DeviceException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public DeviceException(String msg){
		super(msg);
	}
	
}
