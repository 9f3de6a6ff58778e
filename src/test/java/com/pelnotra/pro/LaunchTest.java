/*
 * Launches the app once and checks the main screen's tab titles and the two playlists stored on
 * first launch.
 */
package com.pelnotra.pro;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.host.Device;
import com.pelnotra.pro.model.PlayListObj;
import com.pelnotra.pro.utils.AppSession;
import com.talsalix.musicalice.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchOpensMainScreenWithSixTabsAndStoresBothPlaylists() {
        MainActivity main = Device.launch();

        List<String> tabs = new ArrayList<String>();
        // The tabs are clickable, so the strip's touchables are the tab views in order; each title
        // is read from the tab's text view.
        for (android.view.View tab : main.findViewById(R.id.tabs).getTouchables()) {
            tabs.add(((TextView) tab.findViewById(R.id.tab_layout_textview)).getText().toString());
        }
        assertEquals("[Songs, Folders, Albums, Artists, Library, Playlists]", tabs.toString());

        AppSession session = new AppSession(main);
        List<String> playlists = new ArrayList<String>();
        for (PlayListObj list : new DbAdapter(main).PlayLists()) {
            playlists.add(list.get_id() + "=" + list.get_value());
        }
        // The playlist ids are not fixed, so the expected text is built from the ids the session
        // stored for the favourites and recent lists.
        assertEquals("[" + session.Get_key(session.Player_favirate_id) + "=Favorites, "
                + session.Get_key(session.Player_recent_id) + "=Played Recent]", playlists.toString());
    }
}
