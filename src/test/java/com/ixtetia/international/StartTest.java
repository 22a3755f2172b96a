package com.ixtetia.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtetia.international.ui.act.MainActivity;

import org.junit.Test;

public class StartTest extends ShopTestBase {

    @Test
    public void splashLeadsToMainWithHomeFromServer() {
        MainActivity main = launchTo(MainActivity.class);
        // The home tab's category strip and nav icons come from the stand-in's seed.
        String nav = server.store.array("navs").getJSONObject(0).getString("title");
        String category = server.store.find("categories", "parentId", 0).getString("name");
        waitUntil("the home tab to show the stand-in's navs and categories", () -> {
            String shown = visibleTexts(main.findViewById(R.id.fragment_container));
            return shown.contains(nav) && shown.contains(category);
        });
        assertEquals(0, InternationalApp.isAPPSkilled);
        assertTrue(InternationalApp.getInstance().getSystemArgs() != null);
    }
}
