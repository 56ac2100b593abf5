/*
 * Menu entries, each carrying the string resource id of its label, which getLabelId returns.
 */
package com.galnedex.prinerex.enums;

import com.galnedex.prinerex.R;

public enum MenuElementType {
	
	HOME(R.string.menu_home),			
	MYSETS(R.string.menu_my_sets),		
	MARKET(R.string.menu_market);		

	private int labelId;

	MenuElementType(int labelId) {
        this.labelId = labelId;
    }

    public int getLabelId() {
        return labelId;
    }
}
