/*
 * Builds a fixed in-memory list of border items picked by the ratio code given to the constructor,
 * and serves them by index through ResourceDataSource. SQUARE fills twelve items from the s asset
 * folder and FOUR_THREE twelve from the r folder; any other code leaves the list empty. Each item
 * comes from createItem, which gives every item the same alpha values and copies the name, paths,
 * source, kind, category, border type and ratio from its arguments. getCount, getItem and
 * getResource all read the public items list, so changes callers make to that list show up in
 * counts and lookups.
 */
package org.syneno.libkiracamera.Border.data;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.resource.Resource.SourceType;
import org.galmerix.lib.resource.source.ResourceDataSource;
import org.syneno.libkiracamera.Border.BorderConfig.BorderType;
import org.syneno.libkiracamera.Border.data.BorderItem.Kind;

/**
 * The list is filled only by the constructor and frameType has no setter, so a different ratio
 * needs a new instance.
 */
public final class FrameBorderDataSource implements ResourceDataSource {

	 /**
	  * Ratio codes accepted by the constructor. Only SQUARE and FOUR_THREE have entries; FULL or
	  * any other value yields an empty list and a count of zero.
	  */
	 public static final class RatioType {
		    /**
		     * The constructor tests by equality, so of the codes 1 to 3 only 1 and 2 produce
		     * entries.
		     */
		    public static final int SQUARE = 1;
		    public static final int FOUR_THREE = 2;
		    public static final int FULL = 3;

		    /**
		     * Holds all three codes in declaration order.
		     */
		    private static final int[] STYLES = {SQUARE, FOUR_THREE, FULL};

		    /** 返回全部种类. */
		    public static int[] getStyles() {
		        // Returns a clone, so a caller writing into the returned array leaves STYLES
		        // unchanged.
		        return STYLES.clone();
		    }

		    /**
		     * Protected, so only subclasses and this package can instantiate it; the class carries
		     * only constants.
		     */
		    protected RatioType() {}
		}
	 
	 
	  // 镜框列表
	    public List<BorderItem> items = new ArrayList<BorderItem>();

	    // 风格
	    private int frameType = RatioType.FOUR_THREE;

	    /**
	     * Same result and same bounds as getItem, returned as its Resource supertype.
	     */
	    @Override
	    public final Resource getResource(final int index) {
	        return getItem(index);
	    }

	    /**
	     * 构造方法.
	     * 
	     * @param type
	     *            风格
	     */
	    public FrameBorderDataSource(final int type) {
	        // The field keeps its FOUR_THREE default only until this line, so the passed type always
	        // decides the contents.
	        this.frameType = type;
	        // 清空数组
	        items.clear();
	        // 根据镜框种类，存入不同内容
	        if (frameType == RatioType.SQUARE) {

	        	// Position i holds S(i+1), so index 0 is frame_01. Every call passes the same file
	        	// for full image and preview, category "sky", ASSERT and Kind.DEFAULT; only the
	        	// name, file, border type and ratio vary.
	        	items.add(createItem("frame_s_01", "sky",
	                    "sticker_frame/frame/s/frame_01.png",
	                    "sticker_frame/frame/s/frame_01.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.S1,
	                    1.0f));
	        	items.add(createItem("frame_s_02", "sky",
	                    "sticker_frame/frame/s/frame_02.png",
	                    "sticker_frame/frame/s/frame_02.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.S2,
	                    2.0f));
	        	items.add(createItem("frame_s_03", "sky",
	                    "sticker_frame/frame/s/frame_03.png",
	                    "sticker_frame/frame/s/frame_03.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.S3,
	                    0.5f));
	        	items.add(createItem("frame_s_04", "sky",
	                    "sticker_frame/frame/s/frame_04.png",
	                    "sticker_frame/frame/s/frame_04.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.S4,
	                    3.0f));
	        	items.add(createItem("frame_s_05", "sky",
	                    "sticker_frame/frame/s/frame_05.png",
	                    "sticker_frame/frame/s/frame_05.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.S5,
	                    0.33333334f));
	        	items.add(createItem("frame_s_06", "sky",
	                    "sticker_frame/frame/s/frame_06.png",
	                    "sticker_frame/frame/s/frame_06.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.S6,
	                    2.0f));
	        	items.add(createItem("frame_s_07", "sky",
	                    "sticker_frame/frame/s/frame_07.png",
	                    "sticker_frame/frame/s/frame_07.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.S7,
	                    0.5f));
	        	items.add(createItem("frame_s_08", "sky",
	                    "sticker_frame/frame/s/frame_08.png",
	                    "sticker_frame/frame/s/frame_08.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.S8,
	                    1.0f));
	        	items.add(createItem("frame_s_09", "sky",
	                    "sticker_frame/frame/s/frame_09.png",
	                    "sticker_frame/frame/s/frame_09.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.S9,
	                    0.66666667f));
	        	items.add(createItem("frame_s_10", "sky",
	                    "sticker_frame/frame/s/frame_10.png",
	                    "sticker_frame/frame/s/frame_10.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.S10,
	                    0.75f));
	        	items.add(createItem("frame_s_11", "sky",
	                    "sticker_frame/frame/s/frame_11.png",
	                    "sticker_frame/frame/s/frame_11.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.S11,
	                    1.33333334f));
	        	items.add(createItem("frame_s_12", "sky",
	                    "sticker_frame/frame/s/frame_12.png",
	                    "sticker_frame/frame/s/frame_12.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.S12,
	                    0.66666667f));
                
	        } else if (frameType == RatioType.FOUR_THREE) {
	        	// Each ratio here is about 4/3 times the SQUARE ratio at the same index: S4 3.0
	        	// becomes R4 4.0, S10 0.75 becomes R10 1.0, and S5 0.33333334 becomes R5
	        	// 0.44444448.
	        	items.add(createItem("frame_r_01", "sky",
	                    "sticker_frame/frame/r/frame_01.png",
	                    "sticker_frame/frame/r/frame_01.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.R1,
	                    1.33333334f));
	        	items.add(createItem("frame_r_02", "sky",
	                    "sticker_frame/frame/r/frame_02.png",
	                    "sticker_frame/frame/r/frame_02.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.R2,
	                    2.66666667f));
	        	items.add(createItem("frame_r_03", "sky",
	                    "sticker_frame/frame/r/frame_03.png",
	                    "sticker_frame/frame/r/frame_03.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.R3,
	                    0.66666667f));
	        	items.add(createItem("frame_r_04", "sky",
	                    "sticker_frame/frame/r/frame_04.png",
	                    "sticker_frame/frame/r/frame_04.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.R4,
	                    4.0f));
	        	items.add(createItem("frame_r_05", "sky",
	                    "sticker_frame/frame/r/frame_05.png",
	                    "sticker_frame/frame/r/frame_05.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.R5,
	                    0.44444448f));
	        	items.add(createItem("frame_r_06", "sky",
	                    "sticker_frame/frame/r/frame_06.png",
	                    "sticker_frame/frame/r/frame_06.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.R6,
	                    2.66666667f));
	        	items.add(createItem("frame_r_07", "sky",
	                    "sticker_frame/frame/r/frame_07.png",
	                    "sticker_frame/frame/r/frame_07.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.R7,
	                    0.66666667f));
	        	items.add(createItem("frame_r_08", "sky",
	                    "sticker_frame/frame/r/frame_08.png",
	                    "sticker_frame/frame/r/frame_08.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.R8,
	                    1.33333334f));
	        	items.add(createItem("frame_r_09", "sky",
	                    "sticker_frame/frame/r/frame_09.png",
	                    "sticker_frame/frame/r/frame_09.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.R9,
	                    0.88888896f));
	        	items.add(createItem("frame_r_10", "sky",
	                    "sticker_frame/frame/r/frame_10.png",
	                    "sticker_frame/frame/r/frame_10.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.R10,
	                    1.0f));
	        	items.add(createItem("frame_r_11", "sky",
	                    "sticker_frame/frame/r/frame_11.png",
	                    "sticker_frame/frame/r/frame_11.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.R11,
	                    1.77777790f));
	        	items.add(createItem("frame_r_12", "sky",
	                    "sticker_frame/frame/r/frame_12.png",
	                    "sticker_frame/frame/r/frame_12.png",
	                    SourceType.ASSERT, Kind.DEFAULT, BorderType.R12,
	                    0.88888896f));
	        }
	    }

	    @Override
	    public final int getCount() {
	        // Twelve for SQUARE or FOUR_THREE, zero for any other ratio.
	        return items.size();
	    }

	    /**
	     * 通过位置得到对应镜框.
	     * 
	     * @param position
	     *            位置
	     * @return 镜框
	     */
	    public final BorderItem getItem(final int position) {
	        // Throws IndexOutOfBoundsException for a negative position or one at or past getCount;
	        // with any code other than SQUARE or FOUR_THREE the list is empty, so every position
	        // throws.
	        return items.get(position);
	    }

	    /**
	     * 逐个创建镜框.
	     * 
	     * @param resName
	     *            素材名称
	     * @param category
	     *            素材类型
	     * @param imagePath
	     *            高清图路径
	     * @param previewImagePath
	     *            预览图路径
	     * @param stype
	     *            路径类型
	     * @param kind
	     *            路径种类
	     * @param type
	     *            镜框类型
	     * @param ratio
	     *            缩放比例
	     * @return 镜框
	     */
	    private static BorderItem createItem(final String resName,
	                                                             final String category,
	                                                             final String imagePath,
	                                                             final String previewImagePath,
	                                                             final SourceType stype,
	                                                             final int kind,
	                                                             final int type,
	                                                             final float ratio) {
	        // A fresh object is built on each call, so no two list entries share one item.
	        BorderItem item = new BorderItem();
	        item.name = resName;
	        item.assetName = imagePath;
	        // Set to ASSERT whatever stype is, while setSource below receives stype; every call in
	        // this class passes ASSERT, so the two agree.
	        item.sourceType = SourceType.ASSERT;
	        // These three alpha values are the same for every item and are not taken from any
	        // argument.
	        item.alpha = 220;
	        item.shadowAlpha = 0;
	        item.highlightAlpha = 255;

	        // 设置路径
	        item.setPath(previewImagePath);
	        // The path set just above comes from previewImagePath, while assetName holds
	        // imagePath; the calls here pass the same string for both.
	        item.setSource(stype);

	        // Every call here passes Kind.DEFAULT for kind and "sky" for category.
	        item.kind = kind;
	        item.category = category;

	        // extra info
	        item.borderType = type;
	        // Stored as given; nothing here checks its sign or range.
	        item.ratio = ratio;

	        return item;
	    }
}
