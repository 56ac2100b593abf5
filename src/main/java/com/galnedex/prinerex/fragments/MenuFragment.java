/*
 * Builds the navigation drawer list with one row per MenuElementType, in enum order, using each
 * type's label resource as both the text and the id. A tap reads the row's id from its view tag
 * and asks the parent activity to replace the content with Home, My Sets or Market. The
 * replacement is skipped when that screen is already current. The drawer closes after every tap.
 */
package com.galnedex.prinerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.adapters.MenuAdapter;
import com.galnedex.prinerex.enums.MenuElementType;
import com.galnedex.prinerex.models.MenuElement;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment implements OnItemClickListener
{
	/**
	 * Rebuilt in each onCreateView, then handed to the MenuAdapter.
	 */
	List<MenuElement> menuItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_menu, null);
		setupMenuItems();
		ListView menuList = (ListView) v.findViewById(R.id.menu_list);
		
		menuList.setAdapter(new MenuAdapter(getActivity(), menuItems));
		menuList.setOnItemClickListener(this);
		return v;
	}
	
	private void setupMenuItems()
	{
	    menuItems = new ArrayList<MenuElement>();
	    for (MenuElementType element : MenuElementType.values())
	    {
	    	MenuElement menuElement = new MenuElement();
	    	menuElement.setLabel(getString(element.getLabelId()));
	    	// The id is the label resource id, and onItemClick compares the row tag with
	    	// getLabelId().
	    	menuElement.setId(element.getLabelId());
	    	menuItems.add(menuElement);
	    }
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row view's tag must hold an Integer; a view without one throws when the tag is
		// unboxed.
		int elementId = (Integer) view.getTag();
		
		// currentContent is compared with the simple class name so that a tap on the screen
		// already shown does not reload it; a tag that matches none of the three types changes
		// nothing.
		if(elementId == MenuElementType.HOME.getLabelId() && !parentActivity.currentContent.equals(HomeFragment.class.getSimpleName()))
		{
			parentActivity.replaceFragment(HomeFragment.getInstance_2(), true);
		}
		else if(elementId == MenuElementType.MYSETS.getLabelId() && !parentActivity.currentContent.equals(MySetsFragment.class.getSimpleName()))
		{
			parentActivity.replaceFragment(MySetsFragment.getInstance_2(), true);
		}
		else if(elementId == MenuElementType.MARKET.getLabelId() && !parentActivity.currentContent.equals(MarketFragment.class.getSimpleName()))
		{
			parentActivity.replaceFragment(MarketFragment.getInstance_2(), true);
		}

	    
	    //closing menu
	    parentActivity.closeDrawer();
	}
}
