/*
 * Builds the filter menu as a list of groups, each a list of FilterItem whose first entry is the
 * group's header. loadGroups clears the shared groups list and refills it in a fixed order: four
 * blend groups and one color group, each read from an asset folder, then the classic group built
 * in code. Each asset group gets one item per subfolder that has a readable info.json. The loader
 * is a lazily created singleton, and loadGroups returns the same list object each time, so a later
 * call empties the list that earlier callers still hold.
 */
package org.cynefen.lib.filter.gpu.funcfilter.loader;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.cynefen.lib.filter.gpu.funcfilter.model.FilterInfo;
import org.cynefen.lib.filter.gpu.funcfilter.model.FilterItem;

public class FilterGroupLoader {

	private static FilterGroupLoader instance;

    private List<ArrayList<FilterItem>> groups = new ArrayList<>();

    private FilterGroupLoader(){}

    public static FilterGroupLoader getInstance() {
    	// The null check is repeated inside the lock so that a thread which waited on the lock
    	// does not create a second instance.
    	if (instance == null) {
    		synchronized (FilterGroupLoader.class) {
    			if (instance == null)
    				instance = new FilterGroupLoader();
    		}
    	}
    	return instance;
    }

    public final List<ArrayList<FilterItem>> loadGroups(Context context) {
		// Without clearing, every call would append another copy of all six groups.
		groups.clear();
		this.loadAssetGroups(context, "filter/leak", "Leak");
		this.loadAssetGroups(context, "filter/blend", "Magic");
		this.loadAssetGroups(context, "filter/leak2","Light");
		this.loadAssetGroups(context, "filter/StarrySky","StarrySky");
		this.loadColorGroups(context, "filter/Beauty", "Beauty");
		this.addClassicGroup();
		return groups;
	}

	private void loadAssetGroups(Context context, String root, String icon) {
		try {
			String assetRoot = root + "/";

			// A null listing skips the group. An IOException here or in any entry below is caught
			// per call, so only this group is lost and the later groups still load.
			String[] assets = context.getAssets().list(root);
			if(assets == null)
				return ;

			ArrayList<FilterItem> group = new ArrayList<>();
			// The header has no main resource and an empty type name. parseFilterType("") gets an
			// IllegalArgumentException from valueOf and returns null, so the header falls back to
			// BLEND_NORMAL.
			group.add(createBlendItem(icon, "", root+ "/groupicon.data", "", 0, 0));
			for(int i=0; i<assets.length; i++) {
				// The folder's own icon and info files are not filter folders, so they get no
				// items.
				if("groupicon.data".equals(assets[i])) {
					continue ;
				}
                if("groupinfo.json".equals(assets[i])) {
                    continue ;
                }
				String json = readAsset(context, assetRoot + assets[i] + "/info.json");
				FilterInfo info = JSON.parseObject(json, FilterInfo.class);
				// An entry whose info.json parses to null is skipped without adding an item.
				if(info != null)
					group.add(createBlendItem(info.name, assetRoot + assets[i]+"/img_main.data", assetRoot + assets[i]+"/img_main_icon.data", info.typeName, info.minValue, info.maxValue));
			}
			groups.add(group);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works the same way as loadAssetGroups. The differences are that each entry's resources are
	 * main.acv and icon.png, items come from createColorItem, and the header falls back to
	 * BLEND_COLOR.
	 */
	private void loadColorGroups(Context context, String root, String icon) {
		try {
			String assetRoot = root + "/";

			String[] assets = context.getAssets().list(root);
			if(assets == null)
				return ;

			ArrayList<FilterItem> group = new ArrayList<>();
			group.add(createColorItem(icon, "", root + "/groupicon.data","", 0, 0));
			for(int i=0; i<assets.length; i++) {
				if("groupicon.data".equals(assets[i])) {
					continue ;
				}
                if("groupinfo.json".equals(assets[i])) {
                    continue ;
                }
				String json = readAsset(context, assetRoot + assets[i] + "/info.json");
				FilterInfo info = JSON.parseObject(json, FilterInfo.class);
				if(info != null)
					group.add(createColorItem(info.name, assetRoot + assets[i]+"/main.acv", assetRoot +assets[i]+"/icon.png", info.typeName, info.minValue, info.maxValue));
			}
			groups.add(group);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the lines with no separators, so line breaks are dropped. Bytes are decoded with the
	 * platform default charset.
	 */
	private static String readAsset(Context context, String path) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)));
		StringBuilder json = new StringBuilder();
		String line = reader.readLine();
		while(line != null) {
			json.append(line);
			line = reader.readLine();
		}
		reader.close();
		return json.toString();
	}

	/**
	 * Items made here get groupType 2. Any typeName that is missing or unknown falls back to
	 * BLEND_NORMAL.
	 */
	private static FilterItem createBlendItem(String name, String mainPath, String iconPath, String type, int minValue, int maxValue) {
		FilterItem item = new FilterItem();
		item.name = name;
		item.iconPath = iconPath;
		item.mainPath = mainPath;
		GPUFilterType filterType = parseFilterType(type);
		if(filterType != null)
			item.type = filterType;
		else
			item.type = GPUFilterType.BLEND_NORMAL;

		item.minValue = minValue;
		item.maxValue = maxValue;
		item.groupType = 2;
		return item;
	}

	/**
	 * Color items get groupType 3. Any typeName that is missing or unknown falls back to
	 * BLEND_COLOR.
	 */
	private static FilterItem createColorItem(String name, String mainPath, String iconPath, String type, int minValue, int maxValue) {
		FilterItem item = new FilterItem();
		item.name = name;
		item.iconPath = iconPath;
		item.mainPath = mainPath;
		GPUFilterType filterType = parseFilterType(type);
		if(filterType != null)
			item.type = filterType;
		else
			item.type = GPUFilterType.BLEND_COLOR;

		item.minValue = minValue;
		item.maxValue = maxValue;
		item.groupType = 3;
		return item;
	}

	/**
	 * Matches the trimmed text to a constant name exactly, so " BLEND_NORMAL " gives BLEND_NORMAL.
	 * Null, or text that matches no constant, gives null.
	 */
	private static GPUFilterType parseFilterType(String name){
		if(name != null){
			try{
				GPUFilterType type = Enum.valueOf(GPUFilterType.class, name.trim());
				return type;
			}catch(IllegalArgumentException exp){
				return null;
			}
		}else
			return null;
	}

	/**
	 * Built in code rather than from assets. The header has a null type, and all twelve filters
	 * share one icon path.
	 */
	private void addClassicGroup() {
		ArrayList<FilterItem> group = new ArrayList<>();
		group.add(createClassicItem("Classical", "filter/classic_icon.png", null));
		group.add(createClassicItem("C1", "filter/image/mode5.png", GPUFilterType.AMARO));
		group.add(createClassicItem("C2", "filter/image/mode5.png", GPUFilterType.MAYFAIR));
		group.add(createClassicItem("C3", "filter/image/mode5.png", GPUFilterType.RISE));
		group.add(createClassicItem("C4", "filter/image/mode5.png", GPUFilterType.HUDSON));
		group.add(createClassicItem("C5", "filter/image/mode5.png", GPUFilterType.VALENCIA));
		group.add(createClassicItem("C6", "filter/image/mode5.png", GPUFilterType.SIERRA));
		group.add(createClassicItem("C7", "filter/image/mode5.png", GPUFilterType.TOASTER));
		group.add(createClassicItem("C8", "filter/image/mode5.png", GPUFilterType.BRANNAN));
		group.add(createClassicItem("C9", "filter/image/mode5.png", GPUFilterType.WALDEN));
		group.add(createClassicItem("C10", "filter/image/mode5.png", GPUFilterType.HEFE));
		group.add(createClassicItem("C11", "filter/image/mode5.png", GPUFilterType.NASHVILLE));
		group.add(createClassicItem("C12", "filter/image/mode5.png", GPUFilterType.KELVIN));
		groups.add(group);
	}

	/**
	 * Classic items set no mainPath and no min or max values, and they get groupType 1.
	 */
	private static FilterItem createClassicItem(String name, String iconPath, GPUFilterType type) {
		FilterItem item = new FilterItem();
		item.name = name;
		item.type = type;
		item.iconPath = iconPath;
		item.groupType = 1;
		return item;
	}
}
