/*
 * Lists media folders and opens a song list for the folder the user taps. onAttach builds the
 * adapter from the media folder query plus a record from the local database. onCreateView shows
 * the adapter in the list view of the shared songs layout. A tap puts the folder's bucket display
 * name as the title, "folder" as the search mode, and the folder's parent value as "_id" into the
 * reused list intent, then starts ListActivity.
 */
package com.pelnotra.pro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnotra.pro.ListActivity;
import com.pelnotra.pro.adapter.FolderlistAdapter;
import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.FolderObj;
import com.pelnotra.pro.utils.MediaCollection;
import com.talsalix.musicalice.R;

public class ListFragmentFolders extends Fragment {
	
	private ListView foldersList;
	private FolderlistAdapter mFolderlistAdapter;
	private Intent listIntent;
	/**
	 * Created in onAttach like the adapter, since onDetach clears it.
	 */
	private MediaCollection collection;
	private DbAdapter dbAdapter;
	
	private AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.err.println("position "+position);
			FolderObj fold = mFolderlistAdapter.getItem(position);
			listIntent.putExtra("title", fold.getBucket_display_name());
			listIntent.putExtra("SearchBy", "folder");
			// Folders are identified by their parent value, not a row id, and ListActivity
			// receives that value under the "_id" key.
			listIntent.putExtra("_id", fold.getParent());
			startActivity(listIntent);
			
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.listfragment_songs,
				container, false);
		
		foldersList = (ListView) rootView.findViewById(R.id.search_result_listView);

		foldersList.setAdapter(mFolderlistAdapter);
		foldersList.setOnItemClickListener(itemclick);
		
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		collection = new MediaCollection();
		dbAdapter = new DbAdapter(activity.getBaseContext());
		mFolderlistAdapter = new FolderlistAdapter(activity, R.layout.folders_list_item, collection.makeFolderQuery(activity.getBaseContext()));
		// The database folder record is added before the list view exists, so it is present when
		// the list is first drawn.
		mFolderlistAdapter.add(dbAdapter.FolderRecord());
		
		listIntent = new Intent(activity.getBaseContext(), ListActivity.class);
	}

	@Override
	public void onDetach() {
		mFolderlistAdapter = null;
		// The database helper is kept; the adapter, intent and collection are built again on the
		// next onAttach.
		listIntent = null;
		collection = null;
		super.onDetach();
	}
}
