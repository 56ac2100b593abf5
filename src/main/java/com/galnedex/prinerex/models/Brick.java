/*
 * Persists a brick through ActiveAndroid in the Brick table, one column per field, and is
 * Serializable so a whole instance can be passed between components. Getters and setters expose
 * the fields; deleteBrick hands the brick's address and setId to DataBaseHelper, and the getters
 * for ports A to D turn a missing value into an empty string.
 */
package com.galnedex.prinerex.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galnedex.prinerex.database.DataBaseHelper;

import java.io.Serializable;

@Table(name = "Brick")
public class Brick extends Model implements Serializable{
	/**
	 * Fixed serial version so serialized instances stay readable while the field layout is
	 * unchanged.
	 */
	private static final long serialVersionUID = -7473585916744059142L;

	@Column(name = "setId")
	private String setId;
	@Column(name = "name")
	private String name;
	@Column(name = "bondState")
	private int bondState;
	@Column(name = "type")
	private int type;
	@Column(name = "address")
	private String address;
	
	@Column(name = "portA")
	private String portA;
	@Column(name = "portB")
	private String portB;
	@Column(name = "portC")
	private String portC;
	@Column(name = "portD")
	private String portD;
	@Column(name = "portE")
	private String portE;
	
	public String getSetId() {
		return setId;
	}
	public void setSetId(String setId) {
		this.setId = setId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}	
	public int getBondState() {
		return bondState;
	}
	public void setBondState(int bondState) {
		this.bondState = bondState;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * Identifies the brick to DataBaseHelper only by its address and setId, so those two fields
	 * are what the deletion is keyed on.
	 */
	public void deleteBrick(){
		DataBaseHelper.deleteBrickFromSet(address, setId);
	}
	/**
	 * Replaces a null port with an empty string in the field itself, so later reads and a later
	 * save see "" rather than null; ports B to D do the same.
	 */
	public String getPortA() {
		if(portA==null){
			portA = "";
		}
		return portA;
	}
	public void setPortA(String portA) {
		this.portA = portA;
	}
	public String getPortB() {
		if(portB==null){
			portB = "";
		}
		return portB;
	}
	public void setPortB(String portB) {
		this.portB = portB;
	}
	public String getPortC() {
		if(portC==null){
			portC = "";
		}
		return portC;
	}
	public void setPortC(String portC) {
		this.portC = portC;
	}
	public String getPortD() {
		if(portD==null){
			portD = "";
		}
		return portD;
	}
	public void setPortD(String portD) {
		this.portD = portD;
	}
	public String getPortE() {
		return portE;
	}
	public void setPortE(String portE) {
		this.portE = portE;
	}	
	
}
