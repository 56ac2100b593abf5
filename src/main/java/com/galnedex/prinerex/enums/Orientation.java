/*
 * Screen orientations, each pairing a numeric code (0 landscape, 1 portrait) with the text used
 * for it in JSON.
 */
package com.galnedex.prinerex.enums;

public enum Orientation {
	
	LANDSCAPE(0,"Landscape"),
	PORTRAIT(1,"Portrait");
	
	String jsonValue;
	int code;
	
	Orientation(int code, String jsonValue){
		this.code = code;
		this.jsonValue = jsonValue;
	}
	
    public String getJsonValue() {
        return jsonValue;
    }
    
    public int getCode(){
    	return code;
    }
}
