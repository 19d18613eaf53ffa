/*
 * Builds a ready Theme from a ThemePack description. applyConfig copies the pack's header fields
 * onto the inherited Theme fields, then walks the pack's configs list. For each entry it loads a
 * JSON ThemeData from baseDir and, by the entry's mode, turns it into layer flags, transitions,
 * special effects, frames, stickers, a watermark or filters. Entries whose data cannot be loaded
 * or that yield nothing usable are removed from config.configs in place, so the pack itself is
 * changed by the call. buildTransRes turns one entry into a TransRes with scale and offset
 * keyframes for a front and a back layer, positioned by computeOffset.
 */
package com.cynefen.videoeditor.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.cynefen.videoeditor.theme.model.ThemeBlend;
import com.cynefen.videoeditor.theme.model.ThemeConfig;
import com.cynefen.videoeditor.theme.model.ThemeData;
import com.cynefen.videoeditor.theme.model.ThemeGroup;
import com.cynefen.videoeditor.theme.model.ThemeLayer;
import com.cynefen.videoeditor.theme.model.ThemePack;
import com.cynefen.videoeditor.theme.model.ThemeItem;
import com.cynefen.videoeditor.theme.blend.FilterRepository;
import com.cynefen.videoeditor.theme.blend.ThemeJsonReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.resource.Resource;
import org.cynefen.slideshow.filter.effect.SpecialEffectRepository;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.cynefen.slideshow.theme.Theme;
import org.cynefen.slideshow.trans.TransRes;
import org.cynefen.slideshow.trans.TransResRepository;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class ThemeRes extends Theme {
    public static int version=1;
    public ThemePack config;
    /**
     * This list and the effects, frames, stickers and filters lists stay null until applyConfig
     * adds their first entry, so readers must check for null.
     */
    public List<TransRes> transitions = null;
    public List<SpecialEffectRes> effects = null;
    /**
     * Filled from config.depth in applyConfig.
     */
    public int duration2 = 0;
    public List<ThemeItem> frames = null;
    /**
     * Filled from config.flags in applyConfig.
     */
    public int layoutType2 = 0;
    public List<ThemeConfig> stickers = null;
    /**
     * Holds the last mode 8 entry whose data has layers; a later valid entry replaces an earlier
     * one.
     */
    public ThemeConfig watermark = null;
    public List<FilterInfo> filters = null;
    /**
     * Does nothing when themePack is null or baseDir is empty. isOnline sets iconLocation, which
     * decides how the JSON is loaded, which source type effects get and the enabled flag of every
     * loaded ThemeData.
     */
    public final void applyConfig(Context context, ThemePack themePack, String baseDir, boolean isOnline) {
        int i;
        ThemeConfig themeConfig;
        if (themePack != null && !TextUtils.isEmpty(baseDir)) {
            this.config = themePack;
            // Pack fields map to Theme fields with different names: title to name, description to
            // iconPath, columns to direction, spacing to blockSize, rows to layoutType, author to
            // musicPath and flags to layoutType2.
            this.name = this.config.title;
            this.iconPath = this.config.description;
            this.direction = this.config.columns;
            this.blockSize = this.config.spacing;
            this.layoutType = this.config.rows;
            this.duration2 = this.config.depth;
            this.sortOrder = this.config.sortOrder;
            this.musicPath = this.config.author;
            this.groupId = this.config.groupId;
            this.count = this.config.count;
            this.selectedIndex =this. config.selectedIndex;
            this.layoutType2 = this.config.flags;
            this.iconBaseDir = baseDir;
            // Online packs get 0. loadJson later receives iconLocation == 0, and effects built
            // below get SourceType.ASSERT for 0 and ONLINE otherwise.
            this.iconLocation = isOnline ? 0 : 1;
            if (this.config.icon != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // such as anything other than a form like "#RRGGBB".
                this.backgroundColor = Color.parseColor(this.config.icon);
            }
            if (this.config.configs != null) {
                // The filter repository is created only when the first mode 9 entry appears, and
                // is then reused for the rest of the loop.
                ThemeData themeData;FilterRepository filterRepository = null;
                ThemeGroup themeGroup;
                // An index loop is used because entries are removed during the walk. Each removal
                // is followed by i-- so the element that shifts into slot i is not skipped.
                // Example: with three entries, removing index 1 moves the old index 2 into slot 1;
                // i-- and the loop's i++ return to 1.
                for (i = 0; i < this.config.configs.size(); i++) {
                    themeConfig = this.config.configs.get(i);
                    // An entry without resourcePath loads no data and is still sorted by mode with
                    // null data. Modes 0, 1 and 9 and built-in lookups (offset 1) don't need it;
                    // the other modes remove such an entry.
                    if (themeConfig == null || TextUtils.isEmpty(themeConfig.resourcePath)) {
                        themeData = null;
                    } else {
                        // The JSON path is baseDir/resourcePath/configFile.
                        themeData = ThemeJsonReader.loadJson(context, this.iconBaseDir + File.separator + themeConfig.resourcePath + File.separator + themeConfig.configFile, this.iconLocation == 0, ThemeData.class);
                        if (themeData == null) {
                            // entries whose data cannot be loaded are dropped
                            this.config.configs.remove(themeConfig);
                            i--;
                            continue;
                        } else {
                            // The author field holds the entry's own directory, and enabled
                            // records whether the pack is online.
                            themeData.author = this.iconBaseDir + File.separator + themeConfig.resourcePath;
                            themeData.enabled = isOnline;
                            themeConfig.data = themeData;
                        }
                    }
                    // Mode 0 and mode 1 entries only set the theme's flags and take loop and
                    // maxItems; they are never removed here.
                    if (themeConfig.mode == 0) {
                        this.hasLayers = true;
                        this.style = themeConfig.loop;
                        this.introDuration = themeConfig.maxItems;
                    } else if (themeConfig.mode == 1) {
                        this.hasTransitions = true;
                        this.startFlag = themeConfig.loop;
                        this.mainDuration = themeConfig.maxItems;
                    } else {
                        boolean z;
                        if (themeConfig.mode == 2) {
                            SpecialEffectRes specialEffectRes;
                            // offset 1 means a built-in effect. When the name is not found,
                            // specialEffectRes stays null and the entry is removed below.
                            if (themeConfig.offset == 1) {
                                // built-in effect looked up by its name
                                specialEffectRes = new SpecialEffectRepository().findByName(themeConfig.title);
                                if (specialEffectRes != null) {
                                    specialEffectRes.tag = themeConfig;
                                }
                            } else if (themeData != null) {
                                specialEffectRes = new SpecialEffectRes();
                                specialEffectRes.name = themeData.name;
                                // A missing or "NONE" version points the asset at the theme-level
                                // iconPath; otherwise version names a file in the entry's
                                // directory.
                                if (themeData.version == null || "NONE".equals(themeData.version)) {
                                    specialEffectRes.assetName = this.iconBaseDir + File.separator + this.iconPath;
                                } else {
                                    specialEffectRes.assetName = this.iconBaseDir + File.separator + themeConfig.resourcePath + File.separator + themeData.version;
                                }
                                if (this.iconLocation == 0) {
                                    specialEffectRes.sourceType = Resource.SourceType.ASSERT;
                                } else {
                                    specialEffectRes.sourceType = Resource.SourceType.ONLINE;
                                }
                                specialEffectRes.filterClassName = themeData.filterType;
                                specialEffectRes.startProgress = 0.0f;
                                specialEffectRes.endProgress = 1.0f;
                                // At least two objects are needed. JSON numbers may arrive as
                                // Integer or Double, and both are truncated to int, so 2.0 becomes
                                // 2. Other types leave the field unchanged.
                                if (!(themeData.objects == null || themeData.objects.size() < 2)) {
                                    Object obj = themeData.objects.get(0);
                                    Object obj2 = themeData.objects.get(1);
                                    if (obj instanceof Integer) {
                                        specialEffectRes.groupIndex = ((Integer) obj).intValue();
                                    } else if (obj instanceof Double) {
                                        specialEffectRes.groupIndex = Double.valueOf(((Double) obj).doubleValue()).intValue();
                                    }
                                    if (obj2 instanceof Integer) {
                                        specialEffectRes.filterType = ((Integer) obj2).intValue();
                                    } else if (obj2 instanceof Double) {
                                        specialEffectRes.filterType = Double.valueOf(((Double) obj2).doubleValue()).intValue();
                                    }
                                }
                                // For this one name and filter pairing, filterType is replaced by
                                // the drawable resource id.
                                if ("FlareSun".equals(themeData.name) && "GPUImageParticleSystemFilter".equals(themeData.filterType)) {
                                    specialEffectRes.filterType = R.drawable.circle;
                                }
                                // The effect's id comes from the entry's layerIndex, and tag
                                // points back to the entry so later code can reach its settings.
                                specialEffectRes.id = themeConfig.layerIndex;
                                specialEffectRes.tag = themeConfig;
                            } else {
                                specialEffectRes = null;
                            }
                            z = false;
                            if (specialEffectRes != null) {
                                if (this.effects == null) {
                                    this.effects = new ArrayList<>();
                                }
                                this.effects.add(specialEffectRes);
                            } else {
                                z = true;
                            }
                        } else if (themeConfig.mode == 3) {
                            TransRes transRes;
                            if (themeConfig.offset == 1) {
                                // built-in transition, overridden by the layer settings of the theme
                                transRes = TransResRepository.getInstance(context).findByName(themeConfig.title);
                                if (transRes != null) {
                                    // The overrides below are made on the object returned by
                                    // copy(), not on the one the repository returned.
                                    transRes = transRes.copy();
                                    // Passing true makes buildTransRes treat every non-back layer
                                    // as the front layer. Only the layer and back-layer values are
                                    // taken from it. When the entry has no data it returns null
                                    // and the built-in values stay.
                                    TransRes buildTransRes = buildTransRes(themeConfig, true);
                                    if (buildTransRes != null) {
                                        transRes.hasLayer = buildTransRes.hasLayer;
                                        transRes.layerStartScale = buildTransRes.layerStartScale;
                                        transRes.layerEndScale = buildTransRes.layerEndScale;
                                        transRes.layerStartOffset = buildTransRes.layerStartOffset;
                                        transRes.layerEndOffset = buildTransRes.layerEndOffset;
                                        transRes.hasBackLayer = buildTransRes.hasBackLayer;
                                        transRes.backStartScale = buildTransRes.backStartScale;
                                        transRes.backEndScale = buildTransRes.backEndScale;
                                        transRes.backStartOffset = buildTransRes.backStartOffset;
                                        transRes.backEndOffset = buildTransRes.backEndOffset;
                                    }
                                    // A built-in transition always takes its duration from the
                                    // entry's maxItems.
                                    transRes.duration = themeConfig.maxItems;
                                }
                            } else if (themeData != null) {
                                transRes = buildTransRes(themeConfig, false);
                            } else {
                                transRes = null;
                            }
                            z = false;
                            if (transRes != null) {
                                if (this.transitions == null) {
                                    this.transitions = new ArrayList<>();
                                }
                                // The list receives a further copy, not the object built above.
                                this.transitions.add(transRes.copy());
                            } else {
                                z = true;
                            }
                        } else if (themeConfig.mode == 4) {
                            // Mode 4 keeps only the first group. Each of its layers becomes one
                            // ThemeItem frame lasting maxItems; other groups are ignored.
                            if (themeData == null || themeData.groups == null || themeData.groups.size() <= 0) {
                                z = true;
                            } else {
                                themeGroup = themeData.groups.get(0);
                                if (themeGroup != null && themeGroup.layers != null && themeGroup.layers.size() > 0) {
                                    if (this.frames == null) {
                                        this.frames = new ArrayList<>();
                                    }
                                    for (ThemeLayer themeLayer : themeGroup.layers) {
                                        ThemeItem themeItem = new ThemeItem();
                                        themeItem.duration = themeConfig.maxItems;
                                        themeItem.layer = themeLayer;
                                        this.frames.add(themeItem);
                                    }
                                    z = false;
                                } else {
                                    z = true;
                                }
                            }
                        } else if (themeConfig.mode == 5) {
                            // Mode 5 stores the config entry itself as a sticker, after checking
                            // only that its first group has at least one layer.
                            if (themeData == null || themeData.groups == null || themeData.groups.size() <= 0) {
                                z = true;
                            } else {
                                themeGroup = themeData.groups.get(0);
                                if (themeGroup == null || themeGroup.layers == null || themeGroup.layers.size() <= 0) {
                                    z = true;
                                } else {
                                    if (this.stickers == null) {
                                        this.stickers = new ArrayList<>();
                                    }
                                    this.stickers.add(themeConfig);
                                    z = false;
                                }
                            }
                        } else if (themeConfig.mode == 8) {
                            if (themeData == null || themeData.groups == null || themeData.groups.size() <= 0) {
                                z = true;
                            } else {
                                themeGroup = themeData.groups.get(0);
                                if (themeGroup == null || themeGroup.layers == null || themeGroup.layers.size() <= 0) {
                                    z = true;
                                } else {
                                    this.watermark = themeConfig;
                                    z = false;
                                }
                            }
                        } else {
                            // Mode 9 creates the filters list even when the lookup finds nothing,
                            // and keeps the entry either way. Modes not handled above are kept
                            // with no effect.
                            if (themeConfig.mode == 9) {
                                if (filterRepository == null) {
                                    filterRepository = new FilterRepository();
                                }
                                if (this.filters == null) {
                                    this.filters = new ArrayList<>();
                                }
                                FilterInfo filterInfo = (FilterInfo) filterRepository.findFilter(themeConfig.title);
                                if (filterInfo != null) {
                                    this.filters.add(filterInfo);
                                }
                            }
                            z = false;
                        }
                        // z marks an entry that produced nothing usable; removing it keeps
                        // config.configs limited to entries the theme can use.
                        if (z) {
                            this.config.configs.remove(themeConfig);
                            i--;
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns null when the entry or its loaded data is missing. When z is true, any layer not of
     * type -2 fills the front-layer values even if its type is not -1.
     */
    private TransRes buildTransRes(ThemeConfig themeConfig, boolean z) {
        TransRes transRes = null;
        if (themeConfig == null) {
            return null;
        }
        ThemeData themeData = themeConfig.data;
        if (themeData == null) {
            return null;
        }
        transRes = new TransRes();
        transRes.name = themeData.name;
        transRes.nameResId = -1;
        transRes.duration = themeConfig.maxItems;
        // Same rule as for effects: a missing or "NONE" version uses the theme-level iconPath,
        // otherwise a file in the entry's directory.
        if (themeData.version == null || "NONE".equals(themeData.version)) {
            transRes.iconPath = this.iconBaseDir + File.separator + this.iconPath;
        } else {
            transRes.iconPath = this.iconBaseDir + File.separator + themeConfig.resourcePath + File.separator + themeData.version;
        }
        // resPath comes only from the first output; with no outputs it is null.
        if (themeData.outputs == null || themeData.outputs.size() <= 0) {
            transRes.resPath = null;
        } else {
            transRes.resPath = this.iconBaseDir + File.separator + themeConfig.resourcePath + File.separator + themeData.outputs.get(0).path;
        }
        // index 0, 1 and 2 choose THEME_TRANS, FILTER and SHADER; any other value leaves resType
        // as TransRes sets it by default.
        if (themeConfig.index == 0) {
            transRes.resType = TransRes.ResType.THEME_TRANS;
        } else if (themeConfig.index == 1) {
            transRes.resType = TransRes.ResType.FILTER;
        } else if (themeConfig.index == 2) {
            transRes.resType = TransRes.ResType.SHADER;
        }
        transRes.fps = 30;
        if (themeData.outputs != null && themeData.outputs.size() > 0) {
            // the blend mode comes from the blend entry matching the first source
            int i = themeData.outputs.get(0).id;
            if (themeData.blends != null) {
                for (ThemeBlend themeBlend : themeData.blends) {
                    // The first blend whose id matches the first output's id supplies the blend
                    // mode; without a match blendMode is left unchanged.
                    if (i == themeBlend.id) {
                        transRes.blendMode = themeBlend.blendMode;
                        break;
                    }
                }
            }
        }
        transRes.themeConfig = themeConfig;
        transRes.layerIndex = themeConfig.layerIndex;
        // When the first group has no layers, both layers get the identity values: scale 1 and
        // zero offsets.
        if (themeConfig.data != null && themeConfig.data.groups != null && themeConfig.data.groups.size() > 0) {
            ThemeGroup themeGroup = themeConfig.data.groups.get(0);
            if (themeGroup == null || themeGroup.layers == null || themeGroup.layers.size() <= 0) {

                transRes.layerStartScale = 1.0f;
                transRes.layerEndScale = 1.0f;
                transRes.layerStartOffset = new PointF(0.0f, 0.0f);
                transRes.layerEndOffset = new PointF(0.0f, 0.0f);
                transRes.backStartScale = 1.0f;
                transRes.backEndScale = 1.0f;
                transRes.backStartOffset = new PointF(0.0f, 0.0f);
                transRes.backEndOffset = new PointF(0.0f, 0.0f);
            } else {
                // Every layer is visited, so a later layer of the same kind overwrites values set
                // by an earlier one.
                Iterator it = themeGroup.layers.iterator();
                while (it.hasNext()) {
                    ThemeLayer themeLayer = (ThemeLayer) it.next();
                    if (themeLayer != null) {
                        float f;
                        float f2;
                        float f3;
                        float f4;
                        // Type -2 is the back layer. Key index 0 is the start value and index 1
                        // the end value, and a single key serves for both. Without scale keys the
                        // current back scales stay, and without offset keys both offsets are 0
                        // before centering.
                        if (themeLayer.type == -2) {
                            transRes.hasBackLayer = true;
                            if (themeLayer.scaleKeys != null && themeLayer.scaleKeys.length > 0) {
                                f = themeLayer.scaleKeys[0];
                                f2 = themeLayer.scaleKeys.length > 1 ? themeLayer.scaleKeys[1] : f;
                                transRes.backEndScale = f2;
                                transRes.backStartScale = f;
                            }
                            if (themeLayer.offsetXKeys == null || themeLayer.offsetXKeys.length <= 0) {
                                f = 0.0f;
                                f2 = 0.0f;
                            } else {
                                f3 = themeLayer.offsetXKeys[0];
                                f2 = themeLayer.offsetXKeys.length > 1 ? themeLayer.offsetXKeys[1] : f3;
                                f = f3;
                            }
                            if (themeLayer.offsetYKeys == null || themeLayer.offsetYKeys.length <= 0) {
                                f3 = 0.0f;
                                f4 = 0.0f;
                            } else {
                                float f5 = themeLayer.offsetYKeys[0];
                                f4 = themeLayer.offsetYKeys.length > 1 ? themeLayer.offsetYKeys[1] : f5;
                                f3 = f5;
                            }
                            // Each offset is centered with the matching scale. Example: start
                            // scale 0.8 with x 0.1 and y 0 gives (0.2, 0.1).
                            transRes.backStartOffset = computeOffset(transRes.backStartScale, f, f3);
                            transRes.backEndOffset = computeOffset(transRes.backEndScale, f2, f4);
                        } else if (themeLayer.type == -1 || z) {
                            transRes.hasLayer = true;
                            if (themeLayer.scaleKeys != null && themeLayer.scaleKeys.length > 0) {
                                f = themeLayer.scaleKeys[0];
                                f2 = themeLayer.scaleKeys.length > 1 ? themeLayer.scaleKeys[1] : f;
                                transRes.layerStartScale = f;
                                transRes.layerEndScale = f2;
                            }
                            if (themeLayer.offsetXKeys == null || themeLayer.offsetXKeys.length <= 0) {
                                f = 0.0f;
                                f2 = 0.0f;
                            } else {
                                f3 = themeLayer.offsetXKeys[0];
                                f2 = themeLayer.offsetXKeys.length > 1 ? themeLayer.offsetXKeys[1] : f3;
                                f = f3;
                            }
                            if (themeLayer.offsetYKeys == null || themeLayer.offsetYKeys.length <= 0) {
                                f3 = 0.0f;
                                f4 = 0.0f;
                            } else {
                                // Here f4 takes the first Y key and f3 the second, the reverse of
                                // the back-layer branch. Start still uses the first key and end
                                // the second.
                                f4 = themeLayer.offsetYKeys[0];
                                f3 = themeLayer.offsetYKeys.length > 1 ? themeLayer.offsetYKeys[1] : f4;
                            }
                            // The scales used here are the ones just read from the keys, or the
                            // current values when the layer has no scale keys.
                            transRes.layerStartOffset = computeOffset(transRes.layerStartScale, f, f4);
                            transRes.layerEndOffset = computeOffset(transRes.layerEndScale, f2, f3);
                        }
                    }
                }
            }
        } else {
            transRes.layerStartScale = 1.0f;
            transRes.layerEndScale = 1.0f;
            transRes.layerStartOffset = new PointF(0.0f, 0.0f);
            transRes.layerEndOffset = new PointF(0.0f, 0.0f);
            transRes.backStartScale = 1.0f;
            transRes.backEndScale = 1.0f;
            transRes.backStartOffset = new PointF(0.0f, 0.0f);
            transRes.backEndOffset = new PointF(0.0f, 0.0f);
        }
        return transRes;
    }
    // centers a region of the given scale and shifts it by the given position
    private static PointF computeOffset(float f, float f2, float f3) {
        // Half of the space left after scaling is added to both coordinates. Example: scale 0.5
        // gives 0.25, so position (0.1, 0) becomes (0.35, 0.25). A scale above 1 gives a negative
        // shift.
        float f4 = (1.0f - f) / 2.0f;
        return new PointF(f2 + f4, f3 + f4);
    }
}
