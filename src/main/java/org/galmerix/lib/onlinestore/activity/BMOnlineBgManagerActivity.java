/*
 * Lists the background materials already downloaded into the store directory and lets the user
 * delete them one at a time. onCreate loads the materials, drops any without a content file, and
 * hands the remaining list to a MaterialResAdapter, which backs a BgListAdapter in LOCAL mode.
 * Clicks come back to onItemClick, which asks for confirmation, deletes the files and removes the
 * entry from the same list before refreshing the view.
 */
package org.galmerix.lib.onlinestore.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.galmerix.lib.onlinestore.R;
import org.galmerix.lib.onlinestore.material.BgStore;
import org.galmerix.lib.onlinestore.material.MaterialRes;
import org.galmerix.lib.onlinestore.material.adapter.MaterialResAdapter;
import org.galmerix.lib.onlinestore.widget.BgListAdapter;

public class BMOnlineBgManagerActivity extends BMFragmentActivityTemplate
		implements BgListAdapter.BgClickListener {
	private ListView listView;
	BgListAdapter listAdapter;
	List<MaterialRes> bgList;

    private MaterialResAdapter bgAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bm_bg_manager);
		this.listView = (ListView) this.findViewById(R.id.bg_list_view);
		this.listAdapter = new BgListAdapter(this);
		this.findViewById(R.id.activity_store_break).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		// The list is filtered in place below, and the same list object then backs the adapter.
		this.bgList = BgStore.loadMaterials(this,
				BMOnlineBgStoreActivity.storeDir);

		// Keeps only entries whose content file exists; for example, three loaded entries with one
		// file missing leave two rows.
		for (Iterator<MaterialRes> localIterator = bgList.iterator(); localIterator.hasNext();) {
			MaterialRes localResourceItem = (MaterialRes) localIterator.next();
			if (localResourceItem
					.hasContentFile())
				continue;
			localIterator.remove();
		}
		// An empty list still gets an adapter; the toast is the only notice that nothing is
		// downloaded.
		if (this.bgList.size() == 0) {
			Toast.makeText(this, R.string.no_downloaded,
					Toast.LENGTH_LONG).show();
		}
        this.bgAdapter = new MaterialResAdapter(this);
        // This assigns the same list reference, so removals through bgList in onItemClick appear
        // once notifyDataSetChanged runs.
        this.bgAdapter.materials = bgList;
		this.listAdapter.itemClickListener = this;
		// LOCAL mode together with this activity as the listener routes row clicks to onItemClick.
		this.listAdapter.mode = BgListAdapter.BgMode.LOCAL;
		this.listAdapter.dataSource = this.bgAdapter;
		this.listView.setAdapter(this.listAdapter);
	}

	@Override
	public void onItemClick(final MaterialRes resource) {

		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		localBuilder.setMessage(R.string.dialog_message);
		localBuilder.setTitle(R.string.dialog_prompt);
		localBuilder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file is checked again at confirm time; if it is already gone,
						// nothing is deleted and the list is left unchanged.
						if (resource.hasContentFile()) {
							resource.deleteRootFile();
							if (listAdapter != null) {
								bgList.remove(resource);
							}
							listAdapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					}
				});
		localBuilder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		localBuilder.create().show();
	}
}
