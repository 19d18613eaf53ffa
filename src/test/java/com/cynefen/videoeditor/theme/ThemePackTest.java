/*
 * Writes a theme folder into a temporary directory and checks how ThemeJsonReader and
 * ThemeRes.applyConfig read it. The checks cover which entries survive, how a transition and
 * frames take their paths, blend modes and durations, and how a sticker keeps its nested config.
 * The sticker is then given to a ThemeFilter to trace its looped progress over time.
 */
package com.cynefen.videoeditor.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynefen.videoeditor.theme.blend.ThemeFilter;
import com.cynefen.videoeditor.theme.blend.ThemeJsonReader;
import com.cynefen.videoeditor.theme.model.ThemeConfig;
import com.cynefen.videoeditor.theme.model.ThemePack;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.cynefen.slideshow.trans.TransRes;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemePackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void write(String path, String json) throws IOException {
        File file = new File(folder.getRoot(), path);
        // Creates the entry's subfolder, since paths such as wipe/config.json go one level down.
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(json);
        }
    }

    /** The theme folder the exporter reads: the pack's config.json and one folder per entry. */
    @Test
    public void themeFolderIsReadIntoTransitionsFramesAndStickerTiming() throws IOException {
        // Five entries: the wipe transition, two frame entries of which gone has no folder, an
        // unknown built-in effect, and the heart sticker with startTime 1000 and maxItems 500.
        write("config.json", "{\"title\":\"Pop\",\"configs\":["
                + "{\"mode\":3,\"resourcePath\":\"wipe\",\"maxItems\":1500,\"index\":0},"
                + "{\"mode\":4,\"resourcePath\":\"frame\",\"maxItems\":800},"
                + "{\"mode\":4,\"resourcePath\":\"gone\"},"
                + "{\"mode\":2,\"offset\":1,\"title\":\"NoSuchEffect\"},"
                + "{\"mode\":5,\"resourcePath\":\"heart\",\"startTime\":1000,\"maxItems\":500}]}");
        // The blend whose id matches output 7 supplies that output's blendMode of 4.
        write("wipe/config.json", "{\"version\":\"icon.png\",\"outputs\":[{\"id\":7,\"path\":\"wipe.png\"}],"
                + "\"blends\":[{\"id\":7,\"blendMode\":4}],"
                + "\"groups\":[{\"layers\":[{\"type\":-1,\"scaleKeys\":[1.0,2.0]}]}]}");
        write("frame/config.json", "{\"groups\":[{\"layers\":[{\"type\":0},{\"type\":1}]}]}");
        write("heart/config.json", "{\"outputs\":[{\"id\":1,\"rows\":2,\"columns\":3}],"
                + "\"blends\":[{\"id\":0,\"blendName\":\"blend_mix\",\"inputId\":1}],"
                + "\"groups\":[{\"layers\":[{\"type\":0,\"inputIndex\":100}]}]}");
        Context context = RuntimeEnvironment.getApplication();
        String root = folder.getRoot().getPath();

        ThemePack pack = ThemeJsonReader.loadJson(context, root + "/config.json", false, ThemePack.class);
        ThemeRes theme = new ThemeRes();
        // applyConfig resolves each entry's resourcePath against root, the folder that holds the
        // pack's config.json.
        theme.applyConfig(context, pack, root, false);

        // The entry whose folder has no config.json, and the unknown built-in effect, are dropped.
        assertEquals(3, pack.configs.size());
        TransRes wipe = theme.transitions.get(0);
        // The transition's resource is the output file inside the entry's folder.
        assertEquals(root + "/wipe/wipe.png", wipe.resPath);
        assertEquals(TransRes.ResType.THEME_TRANS, wipe.resType);
        assertEquals(4, wipe.blendMode);
        // Its duration comes from the entry's maxItems, 1500.
        assertEquals(1500, wipe.duration);
        assertTrue(wipe.hasLayer);
        // hasLayer is set, and the end scale is the last of scaleKeys [1.0, 2.0].
        assertEquals(2.0f, wipe.layerEndScale, 0f);
        assertEquals(2, theme.frames.size());
        // The frame folder's two layers give two frames, and the second takes the entry's
        // maxItems, 800, as its duration.
        assertEquals(800, theme.frames.get(1).duration);

        ThemeConfig heart = theme.stickers.get(0);
        assertEquals("blend_mix", heart.data.blends.get(0).blendName);
        assertEquals(3, heart.data.outputs.get(0).columns);
        // The sticker keeps its folder's config as data: blend name, output grid and layer input
        // index.
        assertEquals(100, heart.data.groups.get(0).layers.get(0).inputIndex);
        // The sticker repeats every maxItems ms from its start: 1700 ms is 0.4 into a 500 ms loop.
        ThemeFilter filter = ThemeFilter.createBasic();
        filter.setConfig(heart, new ArrayList<>(), false);
        filter.setTime(10000, 1700);
        // (1700 - 1000) mod 500 = 200, and 200 / 500 = 0.4.
        assertEquals(0.4f, filter.progress, 1e-6f);
        filter.setTime(10000, 900);
        // At 900 ms the sticker's 1000 ms start has not come yet, so progress is 0.
        assertEquals(0f, filter.progress, 0f);
    }
}
