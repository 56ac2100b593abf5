/*
 * Plays a light sequence made of channels in rounds of about 20 ms on its own thread. setConfig
 * must be called before start to build the channels. Each pass restarts every channel and ticks
 * them all with a shared begin time until every channel has used up its steps, finish() clears
 * runnable, or reset() sets reseted. The repeat flag loops whole passes. A normal end fires
 * onPrineRexSequenceFinished, while a reset ends silently.
 */
package com.galnedex.prinerex.prinerex;

import com.engine.core.log.log;
import com.engine.core.utils.sUtil;
import com.galnedex.prinerex.MainActivity;
import com.galnedex.prinerex.PrineRex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrineRexSequence extends Thread {

	public volatile boolean runnable = true;

	public volatile boolean isRunning = false;
	public volatile boolean active = true;

	public String sid;

	public JSONObject configJSON;

	PrineRex instance;
	boolean repeat;
	public volatile boolean reseted = false;

	public List<PrineRexSequenceChannel> channels = new ArrayList<>();

	public PrineRexSequence(PrineRex prineRex) {
		this.instance = prineRex;
	}

	/**
	 * Resets the flags and rebuilds the channels from "args". On a parse error the channel list
	 * is left empty.
	 */
	public void setConfig(JSONObject config) {

		runnable = true;
		isRunning = false;
		active = true;
		reseted = false;

		try {
			log.debug(config);

			configJSON = config;

			repeat = sUtil.getBoolean(config, "repeat", false);
			sid = sUtil.getString(config, "sid");
			JSONArray args = config.getJSONArray("args");

			channels = new ArrayList<>(args.length());
			for (int i = 0; i < args.length(); i++) {
				JSONObject channelConfig = args.getJSONObject(i);
				PrineRexSequenceChannel channel = new PrineRexSequenceChannel(this, sid, channelConfig);
				channels.add(channel);
			}

			log.debug("sid=" + sid + ", repeat=" + repeat);

		} catch (Exception e) {
			log.error(e);
			channels.clear();
		}
	}

	public void reset() {
		log.verbose("reset");
		reseted = true;
	}

	@Override
	public void run() {
		// Must be set before any tick, because driveSbricks drops output while isRunning is false.
		isRunning = true;
		log.debug("PrineRexSequence started");

		// An empty sequence finishes at once.
		if (channels.isEmpty()) {
			log.debug("PrineRexSequence empty");
			isRunning = false;
			MainActivity.maininstance.getEvents().onPrineRexSequenceFinished(sid);
			return;
		}

		log.debug("");

		do {
			try {
				log.debug("MWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMW");

				long beginTime = System.currentTimeMillis();

				log.debug("time=" + beginTime);

				// Cleared at the start of each pass, so a reset counts only if it arrives during a
				// pass.
				reseted = false;

				for (PrineRexSequenceChannel c : channels) {
					log.debug("c=" + c);
					c.start();
					// All channels start their first step from the same begin time, which keeps
					// them in step.
					c.prePeriod(beginTime);
				}

				boolean breaks = false;
				while (!breaks && runnable && !reseted) {
					// Assumed true and cleared by any channel still inside a step, so the loop
					// ends only once every channel is exhausted.
					breaks = true;

					for (PrineRexSequenceChannel c : channels) {
						// A false tick means the step's end time has passed. postPeriod writes the
						// step's exact target, and the next step begins from the same round time
						// and is ticked at once, so no round passes without output.
						if (!c.tick(beginTime)) {
							c.postPeriod();

							if (c.hasMorePeriod()) {
								c.prePeriod(beginTime);
								c.tick(beginTime);
							} else {
								if (!repeat) {
									// In a non-repeating sequence a finished channel reaches this
									// line again on every round until all channels finish, so its
									// original level is re-sent about every 20 ms.
									c.setOriginal();
								}
								continue;
							}
						}

						breaks = false;
					}

					if (runnable && !reseted) {
						// Paces rounds to about 20 ms measured from the round start. The begin
						// time then moves to the actual wake-up time.
						sUtil.sleepTill(beginTime + 20L);
					}
					beginTime = System.currentTimeMillis();
				}

			} catch (Exception e) {
				log.error(e);
			}

		} while (repeat && runnable && !reseted);

		// A reset leaves isRunning true and sends no finished event.
		if (reseted) {
			log.verbose("PrineRexSequence STOPPED BY RESET");
			return;
		}

		if (repeat) {
			// A repeating sequence only gets here through finish(). Zeroing happens before
			// isRunning is cleared, because driveSbricks would ignore it afterwards.
			clearDrives();
		}

		isRunning = false;

		MainActivity.maininstance.getEvents().onPrineRexSequenceFinished(sid);

		log.verbose("PrineRexSequence stopped");
	}

	public void clearDrives() {
		for (PrineRexSequenceChannel c : channels) {
			c.setZero();
		}
	}

	public void finish() {
		// Takes effect after the current round. The thread then runs its normal end path.
		runnable = false;
	}

	public void turnActive() {
		active = true;
	}

	public void turnPassive() {
		// Ticks keep running while passive, but driveSbricks sends nothing.
		active = false;
	}
}
