/*
 * Checks the rewarded-ad flow. send dispatches preload_ad or show_ad with a placementId and tag
 * 40. It returns every reply sent to the game since the call, as the event name with ":errCode"
 * appended when the code is non-zero. Before game init, loading fails. native-game-init fetches
 * /sdk/ad/config, and after that a mapped placement loads and can be shown once.
 */
package com.lanbero.xiaomi;

import static org.junit.Assert.assertEquals;

import com.lanbero.TestApp;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MiMoRewardAdTest {
    private List<Action> caller;

    private List<String> send(String name, String placementId) {
        // from marks where earlier replies end, so only the replies caused by this dispatch are
        // collected.
        int from = caller.size();
        Map<String, Object> extra = new HashMap<>();
        extra.put("placementId", placementId);
        ActionCenter.getInstance().dispatchActionToResponses(new Action(name, 40, extra));
        TestApp.idle(0);
        List<String> events = new ArrayList<>();
        for (Action reply : caller.subList(from, caller.size())) {
            assertEquals(name, reply.action);
            assertEquals(40, reply.tag);
            events.add(reply.extra.get("event") + (reply.meta.errCode == 0 ? "" : ":" + reply.meta.errCode));
        }
        return events;
    }

    @Test
    public void gameInitFetchesTheConfigThenPlacementsLoadAndShowOnceOnTheirOwn() throws Exception {
        caller = TestApp.startAsGame();
        MockWebServer server = TestApp.server();
        // No ad config has been fetched yet, so loading fails with -100.
        assertEquals(List.of("yh_startLoad", "yh_loadFailed:-100"), send("preload_ad", "pa"));
        server.enqueue(new MockResponse().setBody("{\"meta\":{\"errCode\":0},\"data\":{\"pa\":{\"xiaomiAdId\":\"a1\"},\"pb\":{\"xiaomiAdId\":\"b1\"}}}"));
        ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action("native-game-init", 0));
        // Waits until pb appears in the ad data map, which shows the config answer has been
        // parsed.
        TestApp.await(() -> AppSDK.getInstance().getAdConfig().getAdDataMap().containsKey("pb"));
        assertEquals("/sdk/ad/config", server.takeRequest().getPath());

        assertEquals(List.of("yh_startLoad", "yh_loadSuccess"), send("preload_ad", "pa"));
        // pb is configured but was never loaded, so showing it fails with 10142. pa plays the full
        // sequence once, and a second show fails again, so each load is used up by one show. An
        // unknown placement fails the way loading did before config.
        assertEquals(List.of("yh_adPlayError:10142"), send("show_ad", "pb"));
        assertEquals(List.of("yh_ready_show", "yh_adStart", "yh_adFinish", "yh_adReward", "yh_adClose"), send("show_ad", "pa"));
        assertEquals(List.of("yh_adPlayError:10142"), send("show_ad", "pa"));
        assertEquals(List.of("yh_startLoad", "yh_loadFailed:-100"), send("preload_ad", "p-none"));
        server.shutdown();
    }
}
