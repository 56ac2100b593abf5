/*
 * ActiveAndroid model mapped to the SetBrick table, holding only an int brickStoreId column.
 */
package com.galnedex.prinerex.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "SetBrick")
public class BrickStore extends Model{

	@Column
	private int brickStoreId;

}
