/*
 * Static ActiveAndroid queries over the stored profiles, sets, bricks, brick store entries,
 * controls and downloaded images. Most methods return the rows that match a setId, an address or a
 * profile id. getAllChannelsForSet chains getLinkedProfiles and getAllControlsForProfile to gather
 * every channel name configured for a set.
 */
package com.galnedex.prinerex.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.galnedex.prinerex.communication.objects.Control;
import com.galnedex.prinerex.communication.objects.DownloadedImage;
import com.galnedex.prinerex.communication.objects.responses.Profile;
import com.galnedex.prinerex.models.Brick;
import com.galnedex.prinerex.models.BrickStore;
import com.galnedex.prinerex.models.Set;
import com.galnedex.prinerex.utils.SpecLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataBaseHelper {
	public static SpecLogger logger = new SpecLogger(DataBaseHelper.class.getSimpleName()); 
	public static List<Profile> getAll() {
		return new Select().from(Profile.class).execute();
	}

	public static List<DownloadedImage> getAllDownLoadedImage() {
		return new Select().from(DownloadedImage.class).execute();
	}

	public static List<Set> getMySets() {
		return new Select().from(Set.class).execute();
	}

	public static List<Profile> getLinkedProfiles(String setId) {
		return new Select().from(Profile.class).where("setId = ?",setId).execute();
	}

	public static List<Set> getConnectedSets(String prineRexID) {
		// A set counts as connected when any SetBrick row links its setId to the given brick id.
		return new Select().from(Set.class).where("setId IN (SELECT setId FROM SetBrick WHERE brickID = ?)",prineRexID).execute();
	}

	/**
	 * Copies the matching Control rows into an array in the order the query returns them; no match
	 * gives a zero-length array.
	 */
	public static Control[] getAllControlsForProfile(int connectedProfileID) {
		logger.showLog("getControls for bundle "+connectedProfileID);
		List<Control> controls = new Select()
				.from(Control.class)
				.where("profileId = ?",connectedProfileID)
				.execute();
        Control[] returningControls = new Control[controls.size()];
        logger.showLog("SELECT size: "+controls.size());
        int i = 0;
        for (Control control : controls) {
            returningControls[i++] = control;
            logger.showLog("return: "+control.getName());
        }
		return returningControls;
	}

	/**
	 * A pure profile is one with the given bundle and no setId. When several qualify, the loop
	 * keeps the last one. 0 is returned when none does, so callers must read 0 as not found.
	 */
	public static int getProfileIdForDownloadedPureProfile(String bundle) {

        Profile profile = null;

        List<Profile> profiles = new Select()
				.from(Profile.class)
				.where("bundle = ?", bundle)
				.execute();

        if (profiles!=null) {
            logger.showLog("getPureProfile: profiles size: "+profiles.size());
            for (Profile p : profiles) {
                if (p.getSetId() == null) {
                    logger.showLog("Pure Profile found");
                    profile = p;
                }
            }
        }

        if (profile == null) {
            logger.showLog("profile not found");
            return 0;
        }else{
            logger.showLog("getPureProfile: "+bundle+", profileId: "+profile.getProfileId());
            return profile.getProfileId();
        }
    }

	/**
	 * The argument order is address then setId, the reverse of getSelectedBrick. Returns true when
	 * at least one brick matches both values.
	 */
	public static boolean checkBrickIndatabase(String address,String setId) {
		List<Brick> bricks = new Select().
				from(Brick.class).
				where("setId = ? and address = ?",setId, address).
				execute();
		logger.showLog("LIST SIZE "+bricks.size());
		if (bricks.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	public static Brick getSelectedBrick(String setId, String address) {
		List<Brick> bricks = new Select().
				from(Brick.class).
				where("setId = ? and address = ?",setId, address).
				execute();
		// Only the first matching row is returned; null means no brick with that setId and address
		// exists.
		return (bricks.size() > 0 ? bricks.get(0) : null);
	}

	public static List<Brick> getLinkedBricks(String setId) {
		return new Select().from(Brick.class).where("setId = ?",setId).execute();
	}
	
	/**
	 * Removes every brick row matching both values, not just one.
	 */
	public static void deleteBrickFromSet(String address, String setID) {
		new Delete().from(Brick.class).where("setId = ? and address = ?",setID,address).execute();
	}

	public static List<BrickStore> getBrickStore(String setId) {
		return new Select().from(BrickStore.class).where("setId = ?",setId).execute();
	}

	public static List<String> getAllChannelsForSet(String id) {
		List<String> channels = new ArrayList<String>();
		// Position 0 of the returned list is therefore always a blank entry ahead of any channel
		// name.
		channels.add("");

		List<Profile> linkedProfiles = getLinkedProfiles(id);
		for (Profile profile : linkedProfiles) {
			Control[] controls = getAllControlsForProfile(profile.getProfileId());
			for (Control control : controls) {
				if (control.getChannels() != null && !control.getChannels().isEmpty()) {
					// Only the map values are collected and keys are dropped. A name is added
					// again each time another control uses it, so two controls both mapping to
					// "left" give ["", "left", "left"].
					for (Map.Entry<String, String> channel : control.getChannels().entrySet()) {
						channels.add(channel.getValue());
					}
				}
			}
		}
		return channels;
	}
}
