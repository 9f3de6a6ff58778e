/*
 * Opens the app: onCreate sets the layout, builds the session, database adapter and file cache,
 * then posts a runnable to the main-thread handler after 10 ms. That runnable asks Functions for
 * ads and keywords when a network is connected. On a first run it creates the two default
 * playlists, seeds the player keys and loads songs parsed from the cached XML into the database.
 * It then opens MainActivity.
 */
package com.pelnotra.pro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.parser.SoundCloudXMLHandler;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.FileCache;
import com.pelnotra.pro.utils.Functions;
import com.talsalix.musicalice.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SplashActivity extends AppCompatActivity {

    private Functions mFunctions = new Functions();
       private AppSession session;
     private DbAdapter dbAdapter;
    private FileCache fileCache;

    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so
     * posted tasks run on the UI thread.
     */
    private Handler mHandler = new Handler();





    private Runnable tasks = new Runnable() {

        @Override
        public void run() {
            if (mFunctions.isNetworkConnected(SplashActivity.this)) {
                mFunctions.Ads(SplashActivity.this);
                mFunctions.Keywords(SplashActivity.this);

            }
            // App_first_time acts as the first-run flag and is written below with the current
            // date, so this block runs once per stored session. The playlist ids saved here are
            // later read with Long.parseLong, for example by the album popup menu.
            if ((session.Get_key(session.App_first_time)) == null) {
                session.Set_key(session.Player_favirate_id, String.valueOf(dbAdapter.CreatePlayList("Favorites")));
                session.Set_key(session.Player_recent_id, String.valueOf(dbAdapter.CreatePlayList("Played Recent")));
                session.Set_key(session.Player_play_mode, null);
                session.Set_key(session.Player_suffle_play_mode, String.valueOf(false));
                session.Set_key(session.App_first_time, new Date().toString());
                // The first-run keys are already written before this block, so a SAXException or
                // IOException is only printed and the parse is not tried again on a later launch.
                try {
                    SAXParserFactory spf;
                    SAXParser sp;
                    spf = SAXParserFactory.newInstance();
                    // SoundCloudXMLHandler matches on localName, which only a namespace-aware parser fills.
                    spf.setNamespaceAware(true);
                    sp = spf.newSAXParser();
                    SoundCloudXMLHandler myXMLHandler = new SoundCloudXMLHandler(SplashActivity.this);
                    sp.parse(fileCache.getXML(), myXMLHandler);
                    ArrayList<SongsObj> itemsList = myXMLHandler.getItemsList();
                    dbAdapter.CreateDownloadedRecords(itemsList, 1);
                    System.out.println(String.valueOf(itemsList));
                } catch (ParserConfigurationException e) {
                } catch (SAXException e2) {
                    e2.printStackTrace();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }


            // MainActivity starts whether or not parsing succeeded; the splash then finishes, so
            // Back leaves the app from the main screen.
            startActivity(new Intent(SplashActivity.this,MainActivity.class));
            finish();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        session = new AppSession(this);
        dbAdapter=new DbAdapter(this);
        fileCache=new FileCache(SplashActivity.this);

        // The short delay lets onCreate return and the layout appear before the runnable's work,
        // which still runs on the main thread.
        mHandler.postDelayed(tasks, 10);
    }



}
