/*
 * Steps one output channel through a JSON list of [level, duration, type] steps. Levels from 0 to
 * 1 are scaled to 0–255 and sent to PrineRexTick under the channel id. The parent sequence calls
 * start, then prePeriod, and then tick each round. When tick returns false, it calls postPeriod
 * and, if hasMorePeriod, another prePeriod. Output is suppressed unless the parent is running and
 * active.
 */
package com.galnedex.prinerex.prinerex;

import com.engine.core.log.log;
import com.engine.core.utils.sUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrineRexSequenceChannel {

	volatile PrineRexSequence parent;

	volatile int currentSequencePos;
	volatile String sequenceId;
	volatile String channelId;
	volatile JSONArray sequences;

	volatile long currentTime;
	volatile long currentBegin;
	volatile long currentEnd;
	volatile double nextSec;
	volatile double currentLevel;
	volatile double nextLevel;
	volatile double prevLevel;
	volatile boolean isSetType;

	volatile int tickLogCounter = 0;

	volatile double origLevel;
	volatile boolean returnOriginal = false;

	public PrineRexSequenceChannel(PrineRexSequence parent, String sid, JSONObject o) throws JSONException {
		this.parent = parent;
		sequenceId = sid;
		channelId = sUtil.getString(o, "channel");
		sequences = o.getJSONArray("sequences");
		origLevel = sUtil.getDouble(o, "orig_level", 0D);
		returnOriginal = sUtil.getBoolean(o, "return_original");

		log.error("seqid=" + sid + " o=" + o);
	}

	public void start() throws JSONException {
		// The duration of the first step decides where the first ramp starts. Zero jumps straight
		// to its level; otherwise the ramp starts from origLevel.
		currentSequencePos = 0;

		JSONArray step = sequences.getJSONArray(currentSequencePos);
		nextLevel = step.getDouble(0);
		nextSec = step.getDouble(1);

		if (nextSec == 0) {
			prevLevel = nextLevel;
		} else {
			prevLevel = origLevel;
		}

		log.debug("sid=" + sequenceId + ", id=" + channelId + ", origLevel=" + origLevel);
	}

	public void prePeriod(long beginTime) throws JSONException {

		if (currentSequencePos >= sequences.length()) {
			return;
		}

		// A new step starts only once the last tick has passed the current end. On the first run
		// both times are 0, so setup proceeds.
		if (currentTime < currentEnd) {
			return;
		}

		currentBegin = beginTime;

		JSONArray step = sequences.getJSONArray(currentSequencePos);
		nextLevel = step.getDouble(0);
		nextSec = step.getDouble(1);
		// Step 0 is never a "set" step and may omit the type element. Every later step needs a
		// string at index 2, or getString throws.
		isSetType = (currentSequencePos == 0) ? false : "set".equals(step.getString(2));

		log.debug("sid=" + sequenceId + ", id=" + channelId + ", isset=" + isSetType + ", nextlevel=" + nextLevel + ", nextSec=" + nextSec);

		// The duration is added to a millisecond clock as is, with any fraction cut off. For
		// example, begin 1000 with step [0.5, 2000] gives end 3000.
		currentEnd = currentBegin + (long) nextSec;

		tickLogCounter = 0;
	}

	public boolean tick(long beginTime) {

		currentTime = beginTime;
		// The comparison is strict, so a tick landing exactly on the end time still drives the
		// channel.
		if (currentTime > currentEnd) {
			log.debug("sid=" + sequenceId + ", id=" + channelId
							+ ", currentTime=" + currentTime
							+ ", currentEnd=" + currentEnd
							+ ", diff=" + (currentEnd - currentTime)
			);
			return false;
		}

		if (isSetType) {
			// A "set" step holds the previous level for its whole duration, and postPeriod then
			// jumps to the new level.
			currentLevel = prevLevel;
		} else if (nextSec == 0) {
			currentLevel = nextLevel;
		} else {
			// Linear ramp from prevLevel to nextLevel. With prev 0, next 1, begin 1000, end 3000
			// and a tick at 2000, the level is 0.5, which is scaled below to 127.
			currentLevel = prevLevel + (nextLevel - prevLevel) * (currentTime - currentBegin) / (currentEnd - currentBegin);
		}

		if (tickLogCounter % 20 == 0) {
			log.debug("sid=" + sequenceId + ", id=" + channelId
							+ ", pos=" + currentSequencePos
							+ ", set=" + isSetType
							+ ", prev=" + prevLevel
							+ ", current=" + currentLevel
							+ ", next=" + nextLevel
							+ ", remaineds=" + (currentEnd - currentTime)
							+ ", tickLogCounter=" + tickLogCounter
			);
		}
		tickLogCounter++;

		// The cast truncates, so a level of 1.0 gives 255 and 0.5 gives 127.
		int current = (int) (currentLevel * 255);

		driveSbricks(current);

		return true;
	}

	public void postPeriod() {
		log.debug("sid=" + sequenceId + ", id=" + channelId + " ++++++++++++");
		// Past the last step nothing is sent, so the channel keeps its last output.
		if (currentSequencePos >= sequences.length()) {
			log.debug("sid=" + sequenceId + ", id=" + channelId
							+ ", pos=" + currentSequencePos
							+ ", sequences.length=" + sequences.length()
			);
			return;
		}
		// Sends the exact target level, because the final tick of a ramp usually falls short of
		// it.
		int next = (int) (nextLevel * 255);

		driveSbricks(next);

		prevLevel = nextLevel;
		// The target becomes the start level of the next step's ramp.
		currentSequencePos++;
	}

	public boolean hasMorePeriod() {
		log.debug("sid=" + sequenceId + ", id=" + channelId
						+ ", pos=" + currentSequencePos
						+ ", sequences.length=" + sequences.length()
		);
		return currentSequencePos < sequences.length();
	}

	public void driveSbricks(int level) {

		// Drive ignored
		if (!parent.isRunning || !parent.active) {
			return;
		}

		// The level is handed over as a double in the 0–255 range, keyed by channel id.
		PrineRexTick.putChannel(channelId, (double) level);
	}

	public void setOriginal() {
		log.error("sid=" + sequenceId + " returnOriginal=" + returnOriginal);
		if (returnOriginal) {
			log.error("sid=" + sequenceId + " origLevel=" + origLevel);
			// Uses the same 0–255 scaling as the step levels, and only when return_original was
			// set.
			driveSbricks((int) (origLevel * 255));
		}
	}

	public void setZero() {
		driveSbricks(0);
	}
}
