/*
 * Plays sequences through the prinerex bridge calls sequence_start, sequence_status, sequence_stop
 * and sequence_reset. It watches channel levels in PRINEREX_TICK events and completion in
 * PRINEREX_SEQUENCE_FINISHED. A running sequence is looked up by sid in
 * MainActivity.maininstance.prinerex.sequences and is a thread that the tests join. Step levels
 * are fractions; the ticks expected here are the fraction × 255 with the remainder dropped, so 0.5
 * gives 127 and 0.2 gives 51.
 */
package com.galnedex.prinerex;

import static org.junit.Assert.*;

import com.galnedex.prinerex.prinerex.PrineRexSequence;
import com.galnedex.prinerex.start.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SequenceTest {
    private AppHarness h;

    @Before
    public void setUp() {
        h = new AppHarness().start(true);
    }

    @After
    public void tearDown() {
        // Ends whatever sequence a test left running, including the 60 s holds, before the harness
        // stops.
        MainActivity.maininstance.prinerex.doPlayEnd();
        h.stop();
    }

    /** A sequence_start call: one channel playing the given steps. */
    private void start(String sid, boolean repeat, String channel, String steps) {
        // Builds a single args entry for the channel; steps is pasted in as raw JSON text, an
        // array of [level, ms, mode] steps.
        h.call("prinerex", "{\"action\":\"sequence_start\",\"sid\":\"" + sid + "\",\"repeat\":" + repeat
                + ",\"args\":[{\"channel\":\"" + channel + "\",\"return_original\":false,\"sequences\":" + steps + "}]}");
    }

    private JSONObject tick(String channel, double level) {
        // Compares with ==, so the tick must carry exactly that level; a missing channel gives NaN
        // and never matches.
        JSONObject t = h.await("PRINEREX_TICK", e -> e.optJSONObject("channels").optDouble(channel) == level, 5000);
        assertNotNull(channel + "=" + level + " never came", t);
        return t;
    }

    private static PrineRexSequence running(String sid) {
        return MainActivity.maininstance.prinerex.sequences.get(sid);
    }

    @Test
    public void sequencePlaysItsStepsThenFinishes() {
        // A call without an action is ignored, and the app keeps taking calls.
        h.call("prinerex", "{\"sid\":\"s1\",\"args\":[]}");
        assertNull(running("s1"));

        // Ramp to 1 in 300 ms, hold it 300 ms, end at 0.5 (127).
        start("s1", false, "a", "[[1,300,\"ramp\"],[0.5,300,\"set\"]]");
        tick("a", 255);
        tick("a", 127);
        assertNotNull(h.await("PRINEREX_SEQUENCE_FINISHED", e -> "s1".equals(e.optString("sid")), 5000));

        // A sequence without channels finishes at once.
        h.call("prinerex", "{\"action\":\"sequence_start\",\"sid\":\"s2\",\"args\":[]}");
        assertNotNull(h.await("PRINEREX_SEQUENCE_FINISHED", e -> "s2".equals(e.optString("sid")), 5000));
    }

    @Test
    public void passiveSequenceHoldsItsOutputAndStopEndsIt() {
        start("s1", false, "a", "[[0.2,0],[0.2,60000,\"set\"]]");
        tick("a", 51);
        // Cleared so that a tick from before the sequence began, which also lacks channel a,
        // cannot satisfy the next wait.
        h.events.clear();
        h.call("prinerex", "{\"action\":\"sequence_status\",\"sid\":\"s1\",\"status\":\"passive\"}");
        assertNotNull(h.await("PRINEREX_TICK", e -> !e.optJSONObject("channels").has("a"), 5000));
        // Cleared so the earlier ticks at 51 cannot pass for the resumed output.
        h.events.clear();
        h.call("prinerex", "{\"action\":\"sequence_status\",\"sid\":\"s1\",\"status\":\"active\"}");
        tick("a", 51);
        h.call("prinerex", "{\"action\":\"sequence_stop\",\"sid\":\"s1\"}");
        assertNotNull(h.await("PRINEREX_SEQUENCE_FINISHED", e -> "s1".equals(e.optString("sid")), 5000));
        assertNull(running("s1"));
    }

    @Test
    public void sameSidReplacesAndResetRestarts() throws Exception {
        start("s1", true, "a", "[[0.2,0],[0.2,60000,\"set\"]]");
        tick("a", 51);
        PrineRexSequence old = running("s1");
        start("s1", false, "b", "[[0.4,0],[0.4,60000,\"set\"]]");
        // Waits up to 5 s for the replaced sequence's thread to end before asserting that it
        // stopped.
        old.join(5000);
        assertFalse("the replaced sequence still runs", old.isAlive());
        tick("b", 102);

        // A reset ends the running one (repeating or not) and starts it again from its config.
        start("s2", true, "c", "[[0.6,0],[0.6,60000,\"set\"]]");
        tick("c", 153);
        old = running("s2");
        h.call("prinerex", "{\"action\":\"sequence_reset\",\"sid\":\"s2\"}");
        old.join(5000);
        assertFalse("the reset sequence still runs", old.isAlive());
        // The map must now hold a different, running sequence object under the same sid.
        assertTrue(running("s2") != old && running("s2").isAlive());
    }
}
