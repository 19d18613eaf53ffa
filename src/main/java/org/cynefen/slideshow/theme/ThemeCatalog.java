/*
 * Builds a fixed, ordered list of ten slideshow themes in the constructor and hands them out by
 * position through getTheme. Each theme is a new Theme whose public fields are set directly, and
 * it is appended to the one shared themes list. Flower and ButterFly also get layered intro, main
 * and outro filter chains of ThemeInfo entries, each with Keyframe clips and FilterOverlay
 * effects. The other eight themes use only keyframe lists and string-resource description ids.
 * Every theme points at an asset icon (iconLocation 0) and the same asset music path, so
 * Theme.loadBitmap reads each icon from assets.
 */
package org.cynefen.slideshow.theme;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.videoplus.musicvideo.slideshowtemp.R;

/**
 * The list is filled once, at construction, and is never changed afterwards by this class, so a
 * theme's index is fixed by the order of the blocks in the constructor.
 */
public final class ThemeCatalog {
	Context context;
	/**
	 * This list is created in the constructor, so it is non-null once construction finishes;
	 * getTheme still checks for null.
	 */
	List<Theme> themes = null;

	/**
	 * Appends themes in this order, giving these indexes: 0 Transparency, 1 Flower, 2 ButterFly, 3
	 * Push, 4 Enter, 5 Exit, 6 Circle, 7 Fence, 8 Gate, 9 Wave. Inserting or reordering a block
	 * shifts the index of every later theme.
	 */
	public ThemeCatalog(Context context){
        this.context = context;
        themes = new ArrayList<Theme>();
        // themeList, themeList1, themeList2 and themeList3 all refer to the same themes object, so
        // every add lands in one list.
        List<Theme> themeList = themes;
        Theme theme = new Theme();
        theme.name = "Transparency";
        theme.nameResId = R.string.theme_transparency;
        theme.type = 0;
        theme.iconLocation = 0;
        theme.duration = 30;
        theme.iconPath = "theme/icon/transparency.jpg";
        theme.musicPath = "music/At_The_Fair.mp3";
        theme.hasLayers = false;
        theme.hasTransitions = false;
        // Transparency is one of the two themes (with ButterFly) that set filterNames, and it has
        // two description ids.
        List<Integer> descList = new ArrayList<Integer>();
        descList.add(R.string.trans_gradient);
        descList.add(R.string.trans_burn);
        theme.descriptionResIds = descList;
        theme.transitionDuration = 1000;
        theme.displayDuration = 1000;
        theme.fadeDuration = 1000;
        List<Keyframe> keyList = new ArrayList<Keyframe>();
        // The second keyframe swaps the first one's leading pair (1.0, 1.05 becomes 1.05, 1.0) and
        // trades its middle and trailing pairs of offsets, so the pair runs out and back.
        keyList.add(new Keyframe(1.0f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f));
        keyList.add(new Keyframe(1.05f, 1.0f, -0.025f, -0.025f, 0.0f, 0.0f));
        theme.keyframes = keyList;
        theme.repeatCount = 1;
        List<String> filterNames = new ArrayList<String>();
        filterNames.add("Vignette");
        theme.filterNames = filterNames;
        theme.loopable = false;
        themeList.add(theme);
        List<Theme> themeList1 = themes;
        // Flower is the first layered theme: hasLayers and hasTransitions are true and all four
        // filter lists are filled.
        Theme theme1 = new Theme();
        theme1.name = "Flower";
        theme1.nameResId = R.string.theme_flower;
        theme1.type = 0;
        theme1.iconLocation = 0;
        theme1.iconPath = "theme/icon/flower.jpg";
        theme1.duration = 30;
        theme1.musicPath = "music/At_The_Fair.mp3";
        theme1.hasLayers = true;
        theme1.hasTransitions = true;
        theme1.style = 0;
        // introDuration equals the clip durations of each intro filter below: 1000 + 600 + 1000 =
        // 2600.
        theme1.introDuration = 2600;
        theme1.outroDuration = 1000;
        List<ThemeInfo> introList = new ArrayList<ThemeInfo>();
        theme1.introFilters = introList;
        // The first intro filter gets three clips (0 to 15, hold at 15, 15 to 0) and two effects:
        // an image overlay of type 0 and a type 2 overlay with color -1 and strength .7.
        ThemeInfo info = new ThemeInfo();
        info.name = "GPUImageSixteenInOneFilter";
        List<Keyframe> clips = new ArrayList<Keyframe>();
        info.clips = clips;
        Keyframe clip1 = new Keyframe();
        clip1.startValue = 0.0f;
        clip1.endValue = 15.0f;
        clip1.duration = 1000;
        clips.add(clip1);
        Keyframe clip2 = new Keyframe();
        clip2.startValue = 15.0f;
        clip2.endValue = 15.0f;
        clip2.duration = 600;
        clips.add(clip2);
        Keyframe clip3 = new Keyframe();
        clip3.startValue = 15.0f;
        clip3.endValue = 0.0f;
        clip3.duration = 1000;
        clips.add(clip3);
        List<FilterOverlay> overlays = new ArrayList<FilterOverlay>();
        FilterOverlay overlay = new FilterOverlay();
        overlay.type = 0;
        overlay.imagePath = "theme/FlowerCircle/flower.jpg";
        overlays.add(overlay);
        FilterOverlay overlay2 = new FilterOverlay();
        overlay2.type = 2;
        overlay2.color = -1;
        overlay2.strength = .7f;
        overlays.add(overlay2);
        info.effects = overlays;

        introList.add(info);
        // The second intro filter follows the same three-clip timing, but its values run 0 to 1
        // and back. Its type 2 effect sets opacity .35 instead of a color.
        info = new ThemeInfo();
        info.name = "GPUImageTransparentFilter";
        clips = new ArrayList<Keyframe>();
        info.clips = clips;
        clip1 = new Keyframe();
        clip1.startValue = 0.0f;
        clip1.endValue = 1.0f;
        clip1.duration = 1000;
        clips.add(clip1);
        clip2 = new Keyframe();
        clip2.startValue = 1.0f;
        clip2.endValue = 1.0f;
        clip2.duration = 600;
        clips.add(clip2);
        clip3 = new Keyframe();
        clip3.startValue = 1.0f;
        clip3.endValue = 0.0f;
        clip3.duration = 1000;
        clips.add(clip3);
        overlays = new ArrayList<FilterOverlay>();
        overlay = new FilterOverlay();
        overlay.type = 0;
        overlay.imagePath = "theme/FlowerCircle/my_video2.jpg";
        overlays.add(overlay);
        overlay2 = new FilterOverlay();
        overlay2.type = 2;
        overlay2.strength = 1.0f;
        overlay2.opacity = .35f;
        overlays.add(overlay2);
        info.effects = overlays;
        introList.add(info);
        
        // The chained assignment makes mainList and theme1.mainFilters the same list. The entry is
        // added before its clips and effects are set, which still works because the list holds a
        // reference to the same ThemeInfo.
        List<ThemeInfo> mainList = theme1.mainFilters = new ArrayList<ThemeInfo>();
        info = new ThemeInfo();
        info.name = "GPUImageColorTransparentFilter";
        mainList.add(info);
        clips = info.clips = new ArrayList<Keyframe>();
        // This clip sets no duration, so it keeps the Keyframe default; mainDuration and
        // finalDuration are set separately on the theme.
        clip1 = new Keyframe();
        clip1.startValue = 0.0f;
        clip1.endValue = 1.0f;
        clips.add(clip1);
        overlays = new ArrayList<FilterOverlay>();
        overlay = new FilterOverlay();
        overlay.type = 2;
        overlay.color = -1;
        overlay.blendMode = 0;
        overlays.add(overlay);
        info.effects = overlays;
        theme1.startFlag = 0;
        theme1.mainDuration = 1000;
        theme1.finalDuration = 1000;
        // The outro reuses the intro's filter names and overlays, but each filter has a single
        // rising clip with no duration, unlike the intro's three timed clips.
        List<ThemeInfo> outroList = new ArrayList<ThemeInfo>();
        theme1.outroFilters = outroList;
        info = new ThemeInfo();
        info.name = "GPUImageSixteenInOneFilter";
        outroList.add(info);
        // Chaining clips = info.clips makes both names point to one list, so the adds through
        // clips fill the filter's own clip list.
        clips = info.clips = new ArrayList<Keyframe>();
        clip1 = new Keyframe();
        clip1.startValue = 0.0f;
        clip1.endValue = 15.0f;
        clips.add(clip1);
        overlays = info.effects = new ArrayList<FilterOverlay>();
        overlay = new FilterOverlay();
        overlay.type = 0;
        overlay.imagePath = "theme/FlowerCircle/flower.jpg";
        overlays.add(overlay);
        overlay2 = new FilterOverlay();
        overlay2.type = 2;
        overlay2.color = -1;
        overlay2.strength = .7f;
        overlays.add(overlay2);
        
        info = new ThemeInfo();
        info.name = "GPUImageTransparentFilter";
        outroList.add(info);
        clips = info.clips = new ArrayList<Keyframe>();
        clip1 = new Keyframe();
        clip1.startValue = 0.0f;
        clip1.endValue = 1.0f;
        clips.add(clip1);
        overlays = info.effects = new ArrayList<FilterOverlay>();
        overlay = new FilterOverlay();
        overlay.type = 0;
        overlay.imagePath = "theme/FlowerCircle/my_video2.jpg";
        overlays.add(overlay);
        overlay2 = new FilterOverlay();
        overlay2.type = 2;
        overlay2.strength = 1.0f;
        overlay2.opacity = .35f;
        overlays.add(overlay2);
        // The extra filter matches the main filter except for blendMode, which is 1 here and 0 in
        // the main filter's overlay.
        List<ThemeInfo> extraList = theme1.extraFilters = new ArrayList<ThemeInfo>();
        info = new ThemeInfo();
        info.name = "GPUImageColorTransparentFilter";
        extraList.add(info);
        Keyframe keyframe = new Keyframe();
        keyframe.startValue = 0.f;
        keyframe.endValue = 1.0f;
        clips = info.clips = new ArrayList<Keyframe>();
        clip1 = new Keyframe();
        clip1.startValue = 0.0f;
        clip1.endValue = 1.0f;
        clips.add(clip1);
        overlays = new ArrayList<FilterOverlay>();
        overlay = new FilterOverlay();
        overlay.type = 2;
        overlay.color = -1;
        overlay.blendMode = 1;
        overlays.add(overlay);
        info.effects = overlays;
        
        // Flower and ButterFly leave descriptionResIds null, so any reader of this field must
        // allow null rather than expect an empty list.
        theme1.descriptionResIds = null;
        theme1.transitionDuration = 1000;
        theme1.displayDuration = 1000;
        theme1.fadeDuration = 1000;
        // The first two values alternate between (1.0, 1.05) and (1.05, 1.0) across the six
        // entries, and the nonzero offsets are -0.025 or -0.05. ButterFly repeats these same
        // values in its own list.
        List<Keyframe> keyframeList = new ArrayList<Keyframe>();
        keyframeList.add(new Keyframe(1.0f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f));
        keyframeList.add(new Keyframe(1.05f, 1.0f, -0.025f, -0.025f, 0.0f, 0.0f));
        keyframeList.add(new Keyframe(1.0f, 1.05f, 0.0f, 0.0f, -0.05f, 0.0f));
        keyframeList.add(new Keyframe(1.05f, 1.0f, 0.0f, -0.05f, 0.0f, 0.0f));
        keyframeList.add(new Keyframe(1.0f, 1.05f, 0.0f, 0.0f, 0.0f, -0.05f));
        keyframeList.add(new Keyframe(1.05f, 1.0f, -0.05f, 0.0f, 0.0f, 0.0f));
        theme1.keyframes = keyframeList;
        theme1.repeatCount = 1;
        themeList1.add(theme1);
        List<Theme> themeList2 = themes;
        // ButterFly has intro and outro chains only; mainFilters and extraFilters are set to null.
        // Its style is 1, while Flower's is 0.
        Theme theme2 = new Theme();
        theme2.name = "ButterFly";
        theme2.nameResId = R.string.theme_butterfly;
        theme2.type = 0;
        theme2.iconLocation = 0;
        theme2.iconPath = "theme/icon/butterfly.jpg";
        theme2.duration = 30;
        theme2.musicPath = "music/At_The_Fair.mp3";
        theme2.hasLayers = true;
        theme2.hasTransitions = true;
        theme2.style = 1;
        theme2.introDuration = 3000;
        theme2.outroDuration = 0;
        List<ThemeInfo> theme2Intro = theme2.introFilters = new ArrayList<ThemeInfo>();
        theme2.mainFilters = null;
        info = new ThemeInfo();
        // The intro has one filter whose single effect is shared by all clips, while each clip
        // carries its own one-image overlay list.
        info.name = "GPUImageSixteenInOneBlendFilter";
        theme2Intro.add(info);
        overlay = new FilterOverlay();
        overlay.type = 2;
        overlay.color = -1;
        overlay.blendMode = 1;
        overlay.strength = 1.f;
        overlays = new ArrayList<FilterOverlay>();
        overlays.add(overlay);
        info.effects = overlays;
        clips = new ArrayList<Keyframe>();
        info.clips = clips;
        // Each of the three clips runs 0 to 15 over 1000 and shows its own image (start1, start2,
        // start3). 3 x 1000 = 3000 matches introDuration.
        Keyframe keyframe0 = new Keyframe();
        keyframe0.startValue = 0.f;
        keyframe0.endValue = 15.0f;
        keyframe0.duration = 1000;
        // A fresh overlay list is made for every clip so that each Keyframe holds a different
        // image path; reusing one list would give all clips the same images.
        List<FilterOverlay> filteroverLays = new ArrayList<FilterOverlay>();
        overlay = new FilterOverlay();
        overlay.type = 0;
        overlay.imagePath = "theme/ButterFly/start1.png";
        filteroverLays.add(overlay);
        keyframe0.overlays = filteroverLays;
        clips.add(keyframe0);
        keyframe0 = new Keyframe();
        keyframe0.startValue = 0.f;
        keyframe0.endValue = 15.0f;
        keyframe0.duration = 1000;
        filteroverLays = new ArrayList<FilterOverlay>();
        overlay = new FilterOverlay();
        overlay.type = 0;
        overlay.imagePath = "theme/ButterFly/start2.png";
        filteroverLays.add(overlay);
        keyframe0.overlays = filteroverLays;
        clips.add(keyframe0);
        keyframe0 = new Keyframe();
        keyframe0.startValue = 0.f;
        keyframe0.endValue = 15.0f;
        keyframe0.duration = 1000;
        filteroverLays = new ArrayList<FilterOverlay>();
        overlay = new FilterOverlay();
        overlay.type = 0;
        overlay.imagePath = "theme/ButterFly/start3.png";
        filteroverLays.add(overlay);
        keyframe0.overlays = filteroverLays;
        clips.add(keyframe0);
        theme2.startFlag = 0;
        theme2.mainDuration = 2000;
        theme2.finalDuration = 0;
        // The outro mirrors the intro layout with two clips showing end1 and end2, each 0 to 15
        // over 1000, totalling 2000.
        List<ThemeInfo> theme2Outro = theme2.outroFilters = new ArrayList<ThemeInfo>();
        theme2.extraFilters = null;
        info = new ThemeInfo();
        info.name = "GPUImageSixteenInOneBlendFilter";
        theme2Outro.add(info);
        overlay = new FilterOverlay();
        overlay.type = 2;
        overlay.color = -1;
        overlay.blendMode = 1;
        overlay.strength = 1.f;
        overlays = new ArrayList<FilterOverlay>();
        overlays.add(overlay);
        info.effects = overlays;
        clips = new ArrayList<Keyframe>();
        info.clips = clips;
        keyframe0 = new Keyframe();
        keyframe0.startValue = 0.f;
        keyframe0.endValue = 15.0f;
        keyframe0.duration = 1000;
        filteroverLays = new ArrayList<FilterOverlay>();
        overlay = new FilterOverlay();
        overlay.type = 0;
        overlay.imagePath = "theme/ButterFly/end1.png";
        filteroverLays.add(overlay);
        keyframe0.overlays = filteroverLays;
        clips.add(keyframe0);
        keyframe0 = new Keyframe();
        keyframe0.startValue = 0.f;
        keyframe0.endValue = 15.0f;
        keyframe0.duration = 1000;
        filteroverLays = new ArrayList<FilterOverlay>();
        overlay = new FilterOverlay();
        overlay.type = 0;
        overlay.imagePath = "theme/ButterFly/end2.png";
        filteroverLays.add(overlay);
        keyframe0.overlays = filteroverLays;
        clips.add(keyframe0);
        
        
        theme2.descriptionResIds = null;
        theme2.transitionDuration = 1000;
        theme2.displayDuration = 1000;
        theme2.fadeDuration = 1000;
        // A separate list from Flower's, with equal values, so changing one theme's keyframes
        // leaves the other untouched.
        List<Keyframe> keyframeList2 = new ArrayList<Keyframe>();
        keyframeList2.add(new Keyframe(1.0f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f));
        keyframeList2.add(new Keyframe(1.05f, 1.0f, -0.025f, -0.025f, 0.0f, 0.0f));
        keyframeList2.add(new Keyframe(1.0f, 1.05f, 0.0f, 0.0f, -0.05f, 0.0f));
        keyframeList2.add(new Keyframe(1.05f, 1.0f, 0.0f, -0.05f, 0.0f, 0.0f));
        keyframeList2.add(new Keyframe(1.0f, 1.05f, 0.0f, 0.0f, 0.0f, -0.05f));
        keyframeList2.add(new Keyframe(1.05f, 1.0f, -0.05f, 0.0f, 0.0f, 0.0f));
        theme2.keyframes = keyframeList2;
        theme2.repeatCount = 1;
        // The one filter name is "Flare"; Transparency's is "Vignette", and the other themes leave
        // filterNames null.
        List<String> filterList2 = new ArrayList<String>();
        filterList2.add("Flare");
        theme2.filterNames = filterList2;
        themeList2.add(theme2);
        // Each later theme sits in its own brace block, so local names such as theme8 and keyList8
        // can be reused without a redeclaration error.
        List<Theme> themeList3 = themes;
        {
	        // Push is the only theme with duration 40, and the only one that sets layoutType 2,
	        // easing, direction and a background color other than the default 0xffffffff.
	        Theme theme3 = new Theme();
	        theme3.name = "Push";
	        theme3.nameResId = R.string.theme_push;
	        theme3.type = 0;
	        theme3.iconLocation = 0;
	        theme3.iconPath = "theme/icon/push.jpg";
	        theme3.duration = 40;
	        theme3.musicPath = "music/At_The_Fair.mp3";
	        theme3.hasLayers = false;
	        theme3.hasTransitions = false;
	        theme3.transitionDuration = 1000;
	        theme3.displayDuration = 1000;
	        theme3.fadeDuration = 1000;
	        List<Keyframe> keyList3 = new ArrayList<Keyframe>();
	        // Push uses a single keyframe: both leading values 0.96 and all four offsets 0.02,
	        // with no out-and-back pair.
	        keyList3.add(new Keyframe(0.96f, 0.96f, 0.02f, 0.02f, 0.02f, 0.02f));
	        theme3.keyframes = keyList3;
	        theme3.repeatCount = 1;
	        List<Integer> descList3 = new ArrayList<Integer>();
	        descList3.add(R.string.trans_o_1);
	        descList3.add(R.string.trans_o_2);
	        descList3.add(R.string.trans_o_3);
	        descList3.add(R.string.trans_o_4);
	        theme3.descriptionResIds = descList3;
	        theme3.layoutType = 2;
	        theme3.easing = 1;
	        theme3.direction = 1;
	        theme3.backgroundColor = 0xffe9e9e9;
	        
	        themeList3.add(theme3);
        }
        
        // Reassigning themeList3 to themes changes nothing, because it already refers to that
        // list; each block still appends to the shared list.
        themeList3 = themes;
        {
	        // Enter differs from Exit only in name, icon and its four description ids (trans_o_13
	        // to 16 against trans_o_5 to 8).
	        Theme theme4 = new Theme();
	        theme4.name = "Enter";
	        theme4.nameResId = R.string.theme_enter;
	        theme4.type = 0;
	        theme4.iconLocation = 0;
	        theme4.iconPath = "theme/icon/enter.jpg";
	        theme4.duration = 30;
	        theme4.musicPath = "music/At_The_Fair.mp3";
	        theme4.hasLayers = false;
	        theme4.hasTransitions = false;
	        theme4.transitionDuration = 1000;
	        theme4.displayDuration = 1000;
	        theme4.fadeDuration = 1000;
	        List<Keyframe> keyList4 = new ArrayList<Keyframe>();
	        keyList4.add(new Keyframe(1.0f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f));
	        keyList4.add(new Keyframe(1.05f, 1.0f, -0.025f, -0.025f, 0.0f, 0.0f));
	        theme4.keyframes = keyList4;
	        theme4.repeatCount = 1;
	        List<Integer> descList4 = new ArrayList<Integer>();
	        descList4.add(R.string.trans_o_13);
	        descList4.add(R.string.trans_o_14);
	        descList4.add(R.string.trans_o_15);
	        descList4.add(R.string.trans_o_16);
	        theme4.descriptionResIds = descList4;
	        theme4.layoutType = 0;
	        
	        themeList3.add(theme4);
        }
        
        themeList3 = themes;
        {
	        Theme theme5 = new Theme();
	        theme5.name = "Exit";
	        theme5.nameResId = R.string.theme_exit;
	        theme5.type = 0;
	        theme5.iconLocation = 0;
	        theme5.iconPath = "theme/icon/exit.jpg";
	        theme5.duration = 30;
	        theme5.musicPath = "music/At_The_Fair.mp3";
	        theme5.hasLayers = false;
	        theme5.hasTransitions = false;
	        theme5.transitionDuration = 1000;
	        theme5.displayDuration = 1000;
	        theme5.fadeDuration = 1000;
	        List<Keyframe> keyList5 = new ArrayList<Keyframe>();
	        keyList5.add(new Keyframe(1.0f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f));
	        keyList5.add(new Keyframe(1.05f, 1.0f, -0.025f, -0.025f, 0.0f, 0.0f));
	        theme5.keyframes = keyList5;
	        theme5.repeatCount = 1;
	        List<Integer> descList5 = new ArrayList<Integer>();
	        descList5.add(R.string.trans_o_5);
	        descList5.add(R.string.trans_o_6);
	        descList5.add(R.string.trans_o_7);
	        descList5.add(R.string.trans_o_8);
	        theme5.descriptionResIds = descList5;
	        theme5.layoutType = 0;
	        
	        themeList3.add(theme5);
        }
        
        themeList3 = themes;
        {
	        // Circle and Fence have identical keyframes, secondaryKeyframes and patternType; they
	        // differ only in name, icon and their six description ids each.
	        Theme theme6 = new Theme();
	        theme6.name = "Circle";
	        theme6.nameResId = R.string.theme_circle;
	        theme6.type = 0;
	        theme6.iconLocation = 0;
	        theme6.iconPath = "theme/icon/circle.jpg";
	        theme6.duration = 30;
	        theme6.musicPath = "music/At_The_Fair.mp3";
	        theme6.hasLayers = false;
	        theme6.hasTransitions = false;
	        theme6.transitionDuration = 1000;
	        theme6.displayDuration = 1000;
	        theme6.fadeDuration = 1000;
	        List<Keyframe> keyList6 = new ArrayList<Keyframe>();
	        keyList6.add(new Keyframe(1.0f, 1.0f, 0.00f, 0.00f, 0.00f, 0.00f));
	        theme6.keyframes = keyList6;
	        theme6.repeatCount = 1;
	        // Pointing keyList6 at a new list doesn't affect theme6.keyframes, which still holds
	        // the first one-entry list; the new five-entry list becomes secondaryKeyframes.
	        keyList6 = new ArrayList<Keyframe>();
	        keyList6.add(new Keyframe(1.0f, 1.0f, 0.00f, -0.05f, 0.00f, 0.00f));
	        keyList6.add(new Keyframe(1.0f, 1.0f, 0.00f, 0.05f, 0.00f, 0.00f));
	        keyList6.add(new Keyframe(1.0f, 1.0f, -0.05f, 0.00f, 0.00f, 0.00f));
	        keyList6.add(new Keyframe(1.0f, 1.0f, 0.00f, -0.025f, 0.00f, 0.00f));
	        keyList6.add(new Keyframe(1.0f, 1.0f, 0.05f, 0.00f, 0.00f, 0.00f));
	        theme6.secondaryKeyframes = keyList6;
	        theme6.patternType = 0;
	        List<Integer> descList6 = new ArrayList<Integer>();
	        descList6.add(R.string.trans_feather_1);
	        descList6.add(R.string.trans_feather_2);
	        descList6.add(R.string.trans_feather_3);
	        descList6.add(R.string.trans_feather_4);
	        descList6.add(R.string.trans_feather_5);
	        descList6.add(R.string.trans_feather_6);
	        theme6.descriptionResIds = descList6;
	        theme6.layoutType = 0;
	        themeList3.add(theme6);
        }
        
        themeList3 = themes;
        {
	        Theme theme7 = new Theme();
	        theme7.name = "Fence";
	        theme7.nameResId = R.string.theme_fence;
	        theme7.type = 0;
	        theme7.iconLocation = 0;
	        theme7.iconPath = "theme/icon/fence.jpg";
	        theme7.duration = 30;
	        theme7.musicPath = "music/At_The_Fair.mp3";
	        theme7.hasLayers = false;
	        theme7.hasTransitions = false;
	        theme7.transitionDuration = 1000;
	        theme7.displayDuration = 1000;
	        theme7.fadeDuration = 1000;
	        List<Keyframe> keyList7 = new ArrayList<Keyframe>();
	        keyList7.add(new Keyframe(1.0f, 1.0f, 0.00f, 0.00f, 0.00f, 0.00f));
	        theme7.keyframes = keyList7;
	        theme7.repeatCount = 1;
	        keyList7 = new ArrayList<Keyframe>();
	        keyList7.add(new Keyframe(1.0f, 1.0f, 0.00f, -0.05f, 0.00f, 0.00f));
	        keyList7.add(new Keyframe(1.0f, 1.0f, 0.00f, 0.05f, 0.00f, 0.00f));
	        keyList7.add(new Keyframe(1.0f, 1.0f, -0.05f, 0.00f, 0.00f, 0.00f));
	        keyList7.add(new Keyframe(1.0f, 1.0f, 0.00f, -0.025f, 0.00f, 0.00f));
	        keyList7.add(new Keyframe(1.0f, 1.0f, 0.05f, 0.00f, 0.00f, 0.00f));
	        theme7.secondaryKeyframes = keyList7;
	        theme7.patternType = 0;
	        List<Integer> descList7 = new ArrayList<Integer>();
	        descList7.add(R.string.trans_blinds_1);
	        descList7.add(R.string.trans_blinds_2);
	        descList7.add(R.string.trans_blinds_3);
	        descList7.add(R.string.trans_blinds_4);
	        descList7.add(R.string.trans_blinds_5);
	        descList7.add(R.string.trans_blinds_6);
	        theme7.descriptionResIds = descList7;
	        theme7.layoutType = 0;
	        themeList3.add(theme7);
        }

        themeList3 = themes;
        {
	        // Gate carries the most description ids, ten, while keeping the same two-keyframe
	        // out-and-back list as Transparency, Enter and Exit.
	        Theme theme8 = new Theme();
	        theme8.name = "Gate";
	        theme8.nameResId = R.string.theme_gate;
	        theme8.type = 0;
	        theme8.iconLocation = 0;
	        theme8.iconPath = "theme/icon/gate.jpg";
	        theme8.duration = 30;
	        theme8.musicPath = "music/At_The_Fair.mp3";
	        theme8.hasLayers = false;
	        theme8.hasTransitions = false;
	        theme8.transitionDuration = 1000;
	        theme8.displayDuration = 1000;
	        theme8.fadeDuration = 1000;
	        List<Keyframe> keyList8 = new ArrayList<Keyframe>();
	        keyList8.add(new Keyframe(1.0f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f));
	        keyList8.add(new Keyframe(1.05f, 1.0f, -0.025f, -0.025f, 0.0f, 0.0f));
	        theme8.keyframes = keyList8;
	        theme8.repeatCount = 1;
	        List<Integer> descList8 = new ArrayList<Integer>();
	        descList8.add(R.string.trans_gate_1);
	        descList8.add(R.string.trans_gate_2);
	        descList8.add(R.string.trans_gate_3);
	        descList8.add(R.string.trans_gate_4);
	        descList8.add(R.string.trans_gate_5);
	        descList8.add(R.string.trans_gate_6);
	        descList8.add(R.string.trans_gate_7);
	        descList8.add(R.string.trans_gate_8);
	        descList8.add(R.string.trans_gate_9);
	        descList8.add(R.string.trans_gate_10);
	        theme8.descriptionResIds = descList8;
	        theme8.layoutType = 0;
	        themeList3.add(theme8);
        }

        themeList3 = themes;
        {
	        // The names theme8, keyList8 and descList8 repeat from the Gate block; the braces make
	        // these new variables, so this block builds the separate Wave theme with four
	        // description ids.
	        Theme theme8 = new Theme();
	        theme8.name = "Wave";
	        theme8.nameResId = R.string.theme_wave;
	        theme8.type = 0;
	        theme8.iconLocation = 0;
	        theme8.iconPath = "theme/icon/wave.jpg";
	        theme8.duration = 30;
	        theme8.musicPath = "music/At_The_Fair.mp3";
	        theme8.hasLayers = false;
	        theme8.hasTransitions = false;
	        theme8.transitionDuration = 1000;
	        theme8.displayDuration = 1000;
	        theme8.fadeDuration = 1000;
	        List<Keyframe> keyList8 = new ArrayList<Keyframe>();
	        keyList8.add(new Keyframe(1.0f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f));
	        keyList8.add(new Keyframe(1.05f, 1.0f, -0.025f, -0.025f, 0.0f, 0.0f));
	        theme8.keyframes = keyList8;
	        theme8.repeatCount = 1;
	        List<Integer> descList8 = new ArrayList<Integer>();
	        descList8.add(R.string.trans_wave_1);
	        descList8.add(R.string.trans_wave_2);
	        descList8.add(R.string.trans_wave_3);
	        descList8.add(R.string.trans_wave_4);
	        theme8.descriptionResIds = descList8;
	        theme8.layoutType = 0;
	        themeList3.add(theme8);
        }
        
	}
	/**
	 * Looks up a theme by its position in construction order. Negative or too-large ids return
	 * null instead of throwing: getTheme(9) gives Wave, while getTheme(10) and getTheme(-1) give
	 * null. The returned Theme is the stored object itself, so changes a caller makes to it are
	 * seen by every later lookup.
	 */
	public final Theme getTheme(int id){
		if(themes != null && id >= 0 && id < themes.size()){
			return themes.get(id);
		}
		return null;
	}
}
