/*
 * Builds a fixed, ordered catalogue of slideshow transition descriptors once per process and hands
 * it out through a lazily created singleton. getInstance creates the repository under a class
 * lock. The private constructor fills the list through the create helpers, and each helper ends in
 * createRes, so every entry is built the same way. The helpers differ only in the type, save type,
 * duration and extra values they pass. findByName is the only lookup and matches on the name
 * string. The list is private and nothing in this class adds to it after construction, so its
 * order and contents stay as written here.
 */
package org.cynefen.slideshow.trans;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.videoplus.musicvideo.slideshowtemp.R;

public class TransResRepository {
    private Context context;
    /**
     * Shared singleton, written only inside the synchronized block of getInstance.
     */
    private static TransResRepository instance;
    /**
     * Starts as null but the constructor always replaces it with a populated list, so once an
     * instance exists the list is non-null and holds one entry per add call below.
     */
    private List<TransRes> transResList = null;

    /**
     * Entries go into the list in the order they are added, and that order is not filterIndex
     * order. For example, trans_feather_1 (index 61) sits between trans_oval_2 (36) and
     * trans_oval_3 (37).
     */
    private TransResRepository(Context context) {
        this.context = context;
        transResList = new ArrayList<TransRes>();

        // The first two entries are NOTRANS placeholders with duration 0, flag 0, filterIndex 0
        // and a null desc. Nothing in their data tells random from none except the name.
        transResList.add(createRes("trans_random", R.string.trans_random, null, "trans/trans_icon.png",0,TransRes.ResType.NOTRANS,TransRes.ResSaveType.ASSETS, 0, 0,0,0));
        transResList.add(createRes("trans_none", R.string.trans_none, null, "trans/trans_icon.png",0, TransRes.ResType.NOTRANS,TransRes.ResSaveType.ASSETS, 0, 0,0,0));
        // Although it is created through createFanRes, this is an ordinary FILTER entry with desc
        // "Transparent", filterIndex 0 and the fixed duration of 1000.
        transResList.add(createFanRes("trans_gradient", R.string.trans_gradient,"Transparent", "trans/trans_icon.png", 0));
        // multi-image
        transResList.add(createMultiImageRes("trans_fence", R.string.trans_fence, "trans/fence.jpg", "trans/item/fence.jpg",1));
        // In createMultiImageRes the first path becomes desc and the second becomes the thumbnail.
        // Each entry gets duration 1000 and mutile 15, and the last argument becomes flag, so
        // trans_fence has flag 1 and the other two have flag 0.
        transResList.add(createMultiImageRes("trans_burn", R.string.trans_burn, "trans/burn.jpg", "trans/item/burn.jpg",0));
        transResList.add(createMultiImageRes("trans_screw", R.string.trans_screw, "trans/taiji.jpg", "trans/item/screw.jpg", 0));
        //fan
        transResList.add(createFanRes("trans_blinds_1", R.string.trans_blinds_1, "Blind", "trans/trans_icon.png", 1));
        // The six Blind entries use filterIndex 1 to 6, the same numbers as several Transfer and
        // FanTransfer entries. An index therefore only picks out an entry together with its desc.
        transResList.add(createFanRes("trans_blinds_2", R.string.trans_blinds_2, "Blind", "trans/trans_icon.png", 2));
        transResList.add(createFanRes("trans_blinds_3", R.string.trans_blinds_3, "Blind", "trans/trans_icon.png", 3));
        transResList.add(createFanRes("trans_blinds_4", R.string.trans_blinds_4, "Blind", "trans/trans_icon.png", 4));
        transResList.add(createFanRes("trans_blinds_5", R.string.trans_blinds_5, "Blind", "trans/trans_icon.png", 5));
        transResList.add(createFanRes("trans_blinds_6", R.string.trans_blinds_6, "Blind", "trans/trans_icon.png", 6));

        //filter
        transResList.add(createFilterRes("trans_t_1", R.string.trans_t_1,"Transfer", "trans/trans_icon.png", 1000,1,1));
        // Transfer filters set duration and isAcc explicitly. The first eight (trans_t_1 to
        // trans_t_4 and trans_o_1 to trans_o_4) use duration 1000 with isAcc 1, and every Transfer
        // entry after them uses 600.
        transResList.add(createFilterRes("trans_t_2", R.string.trans_t_2,"Transfer", "trans/trans_icon.png", 1000,2,1));
        transResList.add(createFilterRes("trans_t_3", R.string.trans_t_3,"Transfer", "trans/trans_icon.png",1000,3,1));
        transResList.add(createFilterRes("trans_t_4", R.string.trans_t_4,"Transfer", "trans/trans_icon.png",1000,4,1));
        transResList.add(createFilterRes("trans_o_1", R.string.trans_o_1,"Transfer", "trans/trans_icon.png", 1000, 19,1));
        transResList.add(createFilterRes("trans_o_2", R.string.trans_o_2, "Transfer","trans/trans_icon.png",1000,20,1));
        transResList.add(createFilterRes("trans_o_3", R.string.trans_o_3,"Transfer", "trans/trans_icon.png",1000,21,1));
        transResList.add(createFilterRes("trans_o_4", R.string.trans_o_4,"Transfer", "trans/trans_icon.png",1000,22,1));
        // From here the duration drops to 600 and isAcc varies per entry. For example, trans_o_5
        // to trans_o_8 use 0 while trans_ripple uses 1.
        transResList.add(createFilterRes("trans_o_5", R.string.trans_o_5, "Transfer","trans/trans_icon.png",600,23,0));
        transResList.add(createFilterRes("trans_o_6", R.string.trans_o_6, "Transfer","trans/trans_icon.png",600, 24,0));
        transResList.add(createFilterRes("trans_o_7", R.string.trans_o_7,"Transfer", "trans/trans_icon.png",600,25,0));
        transResList.add(createFilterRes("trans_o_8", R.string.trans_o_8, "Transfer","trans/trans_icon.png",600,26,0));
        transResList.add(createFilterRes("trans_ripple", R.string.trans_ripple, "Transfer","trans/trans_icon.png", 600, 27,1));
        // trans_t_5 to trans_t_12 use filterIndex 1 to 8. trans_t_5 to trans_t_8 share indices
        // with trans_t_1 to trans_t_4 but differ in duration (600 vs 1000) and isAcc (0 vs 1), so
        // the name is the only unique key.
        transResList.add(createFilterRes("trans_t_5", R.string.trans_t_5,"Transfer", "trans/trans_icon.png",600, 1,0));
        transResList.add(createFilterRes("trans_t_6", R.string.trans_t_6,"Transfer", "trans/trans_icon.png",600, 2,0));
        transResList.add(createFilterRes("trans_t_7", R.string.trans_t_7,"Transfer", "trans/trans_icon.png",600,3,0));
        transResList.add(createFilterRes("trans_t_8", R.string.trans_t_8,"Transfer", "trans/trans_icon.png",600,4,0));
        transResList.add(createFilterRes("trans_t_9", R.string.trans_t_9,"Transfer", "trans/trans_icon.png",600, 5,0));
        transResList.add(createFilterRes("trans_t_10", R.string.trans_t_10,"Transfer", "trans/trans_icon.png",600, 6,0));
        transResList.add(createFilterRes("trans_t_11", R.string.trans_t_11,"Transfer", "trans/trans_icon.png",600, 7,0));
        transResList.add(createFilterRes("trans_t_12", R.string.trans_t_12,"Transfer", "trans/trans_icon.png",600, 8,0));
        // Transfer indices 9 to 18 continue here. The gate entries then jump to 28 to 31 and the
        // wave entries to 32 to 35, because trans_ripple already took 27.
        transResList.add(createFilterRes("trans_o_9", R.string.trans_o_9, "Transfer","trans/trans_icon.png",600,9,1));
        transResList.add(createFilterRes("trans_o_10", R.string.trans_o_10,"Transfer", "trans/trans_icon.png",600, 10,1));
        transResList.add(createFilterRes("trans_o_11", R.string.trans_o_11,"Transfer", "trans/trans_icon.png",600, 11,1));
        transResList.add(createFilterRes("trans_o_12", R.string.trans_o_12,"Transfer", "trans/trans_icon.png",600, 12,1));
        transResList.add(createFilterRes("trans_gate_1", R.string.trans_gate_1, "Transfer","trans/trans_icon.png",600, 13,1));
        transResList.add(createFilterRes("trans_gate_2", R.string.trans_gate_2,"Transfer", "trans/trans_icon.png",600, 14,1));
        transResList.add(createFilterRes("trans_gate_3", R.string.trans_gate_3,"Transfer", "trans/trans_icon.png",600,15,1));
        transResList.add(createFilterRes("trans_gate_4", R.string.trans_gate_4, "Transfer","trans/trans_icon.png",600,16,1));
        transResList.add(createFilterRes("trans_gate_5", R.string.trans_gate_5, "Transfer","trans/trans_icon.png", 600, 17,1));
        transResList.add(createFilterRes("trans_gate_6", R.string.trans_gate_6,"Transfer", "trans/trans_icon.png",600, 18,1));
        transResList.add(createFilterRes("trans_gate_7", R.string.trans_gate_7,"Transfer", "trans/trans_icon.png",600, 28,1));
        transResList.add(createFilterRes("trans_gate_8", R.string.trans_gate_8,"Transfer", "trans/trans_icon.png",600,29,1));
        transResList.add(createFilterRes("trans_gate_9", R.string.trans_gate_9, "Transfer","trans/trans_icon.png",600,30,1));
        transResList.add(createFilterRes("trans_gate_10", R.string.trans_gate_10,"Transfer", "trans/trans_icon.png",600, 31,1));
        transResList.add(createFilterRes("trans_wave_1", R.string.trans_wave_1, "Transfer","trans/trans_icon.png",600,32,1));
        transResList.add(createFilterRes("trans_wave_2", R.string.trans_wave_2, "Transfer","trans/trans_icon.png",600,33,1));
        transResList.add(createFilterRes("trans_wave_3", R.string.trans_wave_3, "Transfer","trans/trans_icon.png",600,34,1));
        transResList.add(createFilterRes("trans_wave_4", R.string.trans_wave_4,"Transfer", "trans/trans_icon.png", 600,35,1));

        // FanTransfer entries all go through createFanRes, so each has duration 1000 and isAcc 0
        // and only filterIndex changes. The index runs 1 to 26 for sectors, 27 to 34 for diamonds,
        // and 35 onward for ovals and feathers.
        transResList.add(createFanRes("trans_sector_1", R.string.trans_sector_1, "FanTransfer","trans/trans_icon.png",1));
        transResList.add(createFanRes("trans_sector_2", R.string.trans_sector_2,"FanTransfer", "trans/trans_icon.png",2));
        transResList.add(createFanRes("trans_sector_3", R.string.trans_sector_3,"FanTransfer", "trans/trans_icon.png",3));
        transResList.add(createFanRes("trans_sector_4", R.string.trans_sector_4, "FanTransfer", "trans/trans_icon.png",4));
        transResList.add(createFanRes("trans_sector_5", R.string.trans_sector_5, "FanTransfer","trans/trans_icon.png", 5));
        transResList.add(createFanRes("trans_sector_6", R.string.trans_sector_6, "FanTransfer","trans/trans_icon.png", 6));
        transResList.add(createFanRes("trans_sector_7",R.string.trans_sector_7,"FanTransfer", "trans/trans_icon.png",7));
        transResList.add(createFanRes("trans_sector_8",R.string.trans_sector_8,"FanTransfer", "trans/trans_icon.png",8));
        transResList.add(createFanRes("trans_sector_9", R.string.trans_sector_9,"FanTransfer", "trans/trans_icon.png", 9));
        transResList.add(createFanRes("trans_sector_10",R.string.trans_sector_10,"FanTransfer", "trans/trans_icon.png",10));
        transResList.add(createFanRes("trans_sector_11",R.string.trans_sector_11, "FanTransfer","trans/trans_icon.png",11));
        transResList.add(createFanRes("trans_sector_12", R.string.trans_sector_12,"FanTransfer", "trans/trans_icon.png",12));
        transResList.add(createFanRes("trans_sector_13", R.string.trans_sector_13,"FanTransfer", "trans/trans_icon.png",13));
        transResList.add(createFanRes("trans_sector_14",R.string.trans_sector_14,"FanTransfer", "trans/trans_icon.png",14));
        transResList.add(createFanRes("trans_sector_15", R.string.trans_sector_15, "FanTransfer", "trans/trans_icon.png",15));
        transResList.add(createFanRes("trans_sector_16", R.string.trans_sector_16, "FanTransfer","trans/trans_icon.png", 16));
        transResList.add(createFanRes("trans_sector_17", R.string.trans_sector_17,"FanTransfer", "trans/trans_icon.png",17));
        transResList.add(createFanRes("trans_sector_18",R.string.trans_sector_18,"FanTransfer", "trans/trans_icon.png",18));
        transResList.add(createFanRes("trans_sector_19",R.string.trans_sector_19, "FanTransfer", "trans/trans_icon.png",19));
        transResList.add(createFanRes("trans_sector_20",R.string.trans_sector_20,"FanTransfer", "trans/trans_icon.png",20));
        transResList.add(createFanRes("trans_sector_21",R.string.trans_sector_21,"FanTransfer", "trans/trans_icon.png",21));
        transResList.add(createFanRes("trans_sector_22",R.string.trans_sector_22, "FanTransfer", "trans/trans_icon.png",22));
        transResList.add(createFanRes("trans_sector_23",R.string.trans_sector_23, "FanTransfer", "trans/trans_icon.png",23));
        transResList.add(createFanRes("trans_sector_24",R.string.trans_sector_24,"FanTransfer", "trans/trans_icon.png",24));
        transResList.add(createFanRes("trans_sector_25",R.string.trans_sector_25,"FanTransfer", "trans/trans_icon.png",25));
        transResList.add(createFanRes("trans_sector_26", R.string.trans_sector_26, "FanTransfer", "trans/trans_icon.png", 26));
        transResList.add(createFanRes("trans_diamond_1", R.string.trans_diamond_1, "FanTransfer","trans/trans_icon.png", 27));
        transResList.add(createFanRes("trans_diamond_2",R.string.trans_diamond_2, "FanTransfer","trans/trans_icon.png", 28));
        transResList.add(createFanRes("trans_diamond_3",R.string.trans_diamond_3,"FanTransfer", "trans/trans_icon.png",29));
        transResList.add(createFanRes("trans_diamond_4", R.string.trans_diamond_4, "FanTransfer","trans/trans_icon.png", 30));
        transResList.add(createFanRes("trans_diamond_5",R.string.trans_diamond_5,"FanTransfer", "trans/trans_icon.png",31));
        transResList.add(createFanRes("trans_diamond_6", R.string.trans_diamond_6,"FanTransfer", "trans/trans_icon.png",32));
        transResList.add(createFanRes("trans_diamond_7", R.string.trans_diamond_7,"FanTransfer", "trans/trans_icon.png",33));
        transResList.add(createFanRes("trans_diamond_8",R.string.trans_diamond_8,"FanTransfer", "trans/trans_icon.png",34));
        transResList.add(createFanRes("trans_oval_1", R.string.trans_oval_1,"FanTransfer", "trans/trans_icon.png",35));
        transResList.add(createFanRes("trans_oval_2",R.string.trans_oval_2,"FanTransfer", "trans/trans_icon.png",36));
        // trans_feather_1 and trans_feather_2 take indices 61 and 62, the highest FanTransfer
        // numbers, while trans_feather_3 to trans_feather_6 below take 57 to 60.
        transResList.add(createFanRes("trans_feather_1",R.string.trans_feather_1, "FanTransfer", "trans/trans_icon.png",61));
        transResList.add(createFanRes("trans_feather_2",R.string.trans_feather_2, "FanTransfer", "trans/trans_icon.png",62));
        transResList.add(createFanRes("trans_oval_3",R.string.trans_oval_3, "FanTransfer", "trans/trans_icon.png",37));
        transResList.add(createFanRes("trans_oval_4",R.string.trans_oval_4,"FanTransfer", "trans/trans_icon.png",38));
        transResList.add(createFanRes("trans_oval_5",R.string.trans_oval_5,"FanTransfer", "trans/trans_icon.png",39));
        transResList.add(createFanRes("trans_oval_6",R.string.trans_oval_6,"FanTransfer", "trans/trans_icon.png",40));
        transResList.add(createFanRes("trans_oval_7",R.string.trans_oval_7,"FanTransfer", "trans/trans_icon.png",41));
        transResList.add(createFanRes("trans_oval_8",R.string.trans_oval_8,"FanTransfer", "trans/trans_icon.png",42));
        transResList.add(createFanRes("trans_oval_9", R.string.trans_oval_9,"FanTransfer", "trans/trans_icon.png",43));
        transResList.add(createFanRes("trans_oval_10",R.string.trans_oval_10,"FanTransfer", "trans/trans_icon.png",44));
        transResList.add(createFanRes("trans_oval_11", R.string.trans_oval_11, "FanTransfer", "trans/trans_icon.png", 45));
        transResList.add(createFanRes("trans_oval_12", R.string.trans_oval_12, "FanTransfer","trans/trans_icon.png", 46));
        transResList.add(createFanRes("trans_oval_13",R.string.trans_oval_13, "FanTransfer", "trans/trans_icon.png", 47));
        transResList.add(createFanRes("trans_oval_14", R.string.trans_oval_14, "FanTransfer","trans/trans_icon.png", 48));
        transResList.add(createFanRes("trans_oval_15", R.string.trans_oval_15,"FanTransfer", "trans/trans_icon.png", 49));
        transResList.add(createFanRes("trans_oval_16",R.string.trans_oval_16,"FanTransfer", "trans/trans_icon.png",50));
        transResList.add(createFanRes("trans_oval_17",R.string.trans_oval_17,"FanTransfer", "trans/trans_icon.png",51));
        transResList.add(createFanRes("trans_oval_18",R.string.trans_oval_18,"FanTransfer", "trans/trans_icon.png", 52));
        transResList.add(createFanRes("trans_oval_19",R.string.trans_oval_19,"FanTransfer", "trans/trans_icon.png",53));
        transResList.add(createFanRes("trans_oval_20",R.string.trans_oval_20, "FanTransfer", "trans/trans_icon.png",54));
        transResList.add(createFanRes("trans_oval_21",R.string.trans_oval_21, "FanTransfer", "trans/trans_icon.png",55));
        transResList.add(createFanRes("trans_oval_22", R.string.trans_oval_22, "FanTransfer","trans/trans_icon.png", 56));
        transResList.add(createFanRes("trans_feather_3",R.string.trans_feather_3, "FanTransfer", "trans/trans_icon.png",57));
        transResList.add(createFanRes("trans_feather_4",R.string.trans_feather_4, "FanTransfer", "trans/trans_icon.png",58));
        transResList.add(createFanRes("trans_feather_5", R.string.trans_feather_5, "FanTransfer", "trans/trans_icon.png",59));
        transResList.add(createFanRes("trans_feather_6", R.string.trans_feather_6, "FanTransfer", "trans/trans_icon.png",60));

        // These last four reuse Transfer indices 19 to 22, already taken by trans_o_1 to
        // trans_o_4. They have duration 600 and isAcc 0 instead of 1000 and 1.
        transResList.add(createFilterRes("trans_o_13", R.string.trans_o_13, "Transfer","trans/trans_icon.png", 600,19,0));
        transResList.add(createFilterRes("trans_o_14", R.string.trans_o_14,"Transfer", "trans/trans_icon.png",600,20,0));
        transResList.add(createFilterRes("trans_o_15", R.string.trans_o_15, "Transfer","trans/trans_icon.png",600,21,0));
        transResList.add(createFilterRes("trans_o_16", R.string.trans_o_16, "Transfer","trans/trans_icon.png",600,22,0));
    }

    /**
     * Lazily creates the singleton. The whole check-and-create runs under the class lock, so
     * concurrent first calls build only one instance. Only the first call dereferences context, so
     * it must be non-null then. That call stores the application context rather than the calling
     * component, and context arguments on later calls are ignored.
     */
    public static TransResRepository getInstance(Context context) {
        synchronized (TransResRepository.class) {
            if (instance == null) {
                instance = new TransResRepository(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Wraps createRes for entries of type MUTIPLE_IMAGES_IN_ONE stored in ASSETS. It fixes
     * duration at 1000 and mutile at 15, passes i through as flag, and sets filterIndex and isAcc
     * to 0.
     */
    private TransRes createMultiImageRes(final String name, int strId, final String desc, final String iconUri,int i) {
        TransRes res = createRes(name, strId, desc, iconUri, 1000, TransRes.ResType.MUTIPLE_IMAGES_IN_ONE,TransRes.ResSaveType.ASSETS, 15, i,0,0);
        return res;
    }

    /**
     * Produces the same entry createFilterRes would, with duration fixed at 1000, i as filterIndex
     * and isAcc 0. For example, trans_sector_5 becomes a FILTER entry with duration 1000,
     * filterIndex 5 and isAcc 0.
     */
    private TransRes createFanRes(final String name, int strId,final String desc,final String iconUri,int i) {
       TransRes res=createFilterRes(name,strId,desc,iconUri,1000,i,0);
       return res;
    }

    /**
     * Builds an entry whose type and save type are both FILTER. des becomes the duration, mutile
     * and flag are 0, and filterIndex and isAcc pass through unchanged.
     */
    private TransRes createFilterRes(final String name, int strId,final String desc,final String iconUri,int des,int filterIndex,int isAcc) {
        TransRes res = createRes(name, strId, desc, iconUri, des, TransRes.ResType.FILTER,TransRes.ResSaveType.FILTER,0,0, filterIndex,isAcc);
        return res;
    }

    /**
     * Every entry starts with state 0.
     */
    private TransRes createRes(final String name, int strId,final String desc,final String thumb,int duration,TransRes.ResType type,TransRes.ResSaveType saveType,int mutile,int flag,int filterIndex,int isAcc) {
        // Assigns each field from its argument with no validation, so a null desc (as for the
        // NOTRANS entries) or a repeated filterIndex is stored as given.
        TransRes res = new TransRes();
        res.name=name;
        res.nameResId=strId;
        res.duration=duration;
        res.desc = desc;
        res.thumb=thumb;
        res.resType=type;
        res.saveType=saveType;
        res.mutile=mutile;
        res.flag=flag;
        res.filterIndex=filterIndex;
        res.isAcc=isAcc;
        res.state=0;
        return res;
    }

    /**
     * Scans the list in order and returns the first entry whose name equals the argument, or null
     * when nothing matches. TextUtils.equals treats two nulls as equal, but every entry here has a
     * non-null name, so a null argument returns null. The returned object is the one held in the
     * list, so a change a caller makes to it, such as to state, is seen by every later lookup. The
     * size check only covers an empty list, which the constructor never produces.
     */
    public final TransRes findByName(String name) {
        if (transResList != null && transResList.size() > 0) {
            for (TransRes res : transResList) {
                if (TextUtils.equals(name, res.name)) {
                    return res;
                }
            }
        }
        return null;
    }

}
