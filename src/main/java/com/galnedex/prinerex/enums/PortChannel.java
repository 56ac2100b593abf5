/*
 * Brick port channels A to D plus an identify channel E, each holding a numeric code from 0 to 4
 * and its letter.
 */
package com.galnedex.prinerex.enums;

public enum PortChannel {
	
	PortChannelA(0,"A"),	
	PortChannelB(1,"B"),	
	PortChannelC(2,"C"),	
	PortChannelD(3,"D"),
	PortChannelIdentify(4,"E");

	private String type;
	private int code;
	
	PortChannel(int code, String type) {
        this.code = code;
        this.type = type;
    }
	
	public int getCode(){
		return code;
	}

	/**
	 * Maps a letter to the same code as its constant, and any other letter falls back to 0, the
	 * code of A. A null type throws.
	 */
	private static int getPortCode(String type){
		if (type.equals("A")) {
			return 0;
		}else if (type.equals("B")) {
			return 1;
		}else if (type.equals("C")) {
			return 2;
		}else if (type.equals("D")) {
			return 3;
		}else if (type.equals("E")) {
			return 4;
		}else{
			return 0;
		}
	}
	
	public String getType() {
		return type;
	}
	
	public static int getPortType(String channel_code){
		return getPortCode(channel_code);
	}
}
