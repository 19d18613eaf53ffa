/*
 * Process-wide holder of the animation catalogue and a memory-bounded bitmap cache. The first
 * getInstance call builds the single instance, which at once scans the "magic" asset folder,
 * parses each subfolder's config.json into a MagicRes and keeps those that parse. MagicFilter
 * looks frames up in bitmapCache by file path and stores the ones it loads, and
 * MagicRes.getDefault takes the first catalogue entry.
 */
package org.cynefen.lib.filter.gpu.magicfinger.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicResCache
{

    /**
     * Application context, kept instead of the caller's so the long-lived instance does not hold
     * on to an Activity.
     */
    Context appContext;
    /**
     * In the order the asset listing returned the folders.
     */
    List<MagicRes> magics;
    LruCache<String, Bitmap> bitmapCache;
    private List<MagicRes> tempList;

    private MagicResCache(Context context)
    {
        magics = new ArrayList<MagicRes>();
        tempList = new ArrayList<MagicRes>();
        appContext = context.getApplicationContext();
        // Capacity is one eighth of the heap limit in KB, and sizeOf counts KB too: a 256 MB limit
        // gives 32768 KB, room for 32 bitmaps of 512×512 ARGB_8888 at 1024 KB each.
        int i = (int)(Runtime.getRuntime().maxMemory() / 1024L);
        int j = i / 8;
        bitmapCache = new LruCache(j) {

            @Override
            protected final int sizeOf(Object obj, Object obj1)
            {
                return ((Bitmap)obj1).getByteCount() / 1024;
            }

        };
        loadAll();
    }

    public static MagicResCache getInstance(Context context)
    {
        // Double-checked: the lock is taken only while no instance exists, and only the first
        // caller's context is used.
        if(instance == null)
            synchronized(MagicResCache.class)
            {
                if(instance == null)
                    instance = new MagicResCache(context);
            }
        return instance;
    }

    // Reads every "magic/<name>/config.json" asset and keeps the parsed resources.
    private void loadAll()
    {
        try
        {
            // If listing the folder throws, the catch ends the scan and the catalogue stays empty.
            for(String s : appContext.getAssets().list("magic"))
            {
                // A folder without a readable config.json yields an empty string here, which fails
                // to parse and is skipped.
                String s1 = readAssetText(appContext, (new StringBuilder()).append("magic/").append(s).append("/config.json").toString());
                MagicRes magicres = parseMagicRes((new StringBuilder()).append("magic/").append(s).append("/").toString(), s1);
                if(magicres != null)
                {
                    magicres.frameOffset = 0;
                    magics.add(magicres);
                }
            }
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * The directory s prefixes every relative path; for example "magic/a/" with icon "icon.png"
     * gives the key "magic/a/icon.png".
     */
    private static MagicRes parseMagicRes(String s, String s1)
    {
        try
        {
            JSONObject jsonobject = new JSONObject(s1);
            String s3 = getJsonString(jsonobject, "name");
            String s4 = getJsonString(jsonobject, "img_prefix");
            String s5 = getJsonString(jsonobject, "img_postfix");
            // Missing ints become -1 and missing strings become "". "scale" and "radio" are
            // required, since Float.valueOf("") throws and the catch returns null.
            int j = getJsonInt(jsonobject, "count");
            int i = getJsonInt(jsonobject, "fps");
            String s6 = getJsonString(jsonobject, "scale");
            float f = Float.valueOf(s6).floatValue();
            String s7 = getJsonString(jsonobject, "radio");
            float f1 = Float.valueOf(s7).floatValue();
            int k = getJsonInt(jsonobject, "mode");
	        String s8 = getJsonString(jsonobject, "gravity");
	        MagicRes magicres = new MagicRes();
	        magicres.fps = i;
	        magicres.setLabel(s3);
	        magicres.frameCount = j;
	        magicres.imagePrefix = s4;
	        magicres.imagePostfix = s5;
	        magicres.directory = s;
	        magicres.scale3 = f;
	        magicres.aspectRatio = f1;
	        magicres.gravity = s8;
	        magicres.playMode = k;
	        magicres.setKey((new StringBuilder()).append(s).append(getJsonString(jsonobject, "icon")).toString());
	        magicres.tipPath = (new StringBuilder()).append(s).append(getJsonString(jsonobject, "tip")).toString();
	        return magicres;
        }
        catch(Exception exception)
        {
            // Any parse or conversion error discards the whole resource instead of returning a
            // partly filled one.
            return null;
        }
    }

    private static String getJsonString(JSONObject jsonobject, String s)
        throws JSONException
    {
        String s1;
        // isNull is true both for an absent key and for an explicit JSON null.
        if(jsonobject.isNull(s))
            s1 = "";
        else
            s1 = jsonobject.getString(s);
        return s1;
    }

    private static int getJsonInt(JSONObject jsonobject, String s)
        throws JSONException
    {
        int i;
        if(jsonobject.isNull(s))
            i = -1;
        else
            i = jsonobject.getInt(s);
        return i;
    }

    private static String readAssetText(Context context, String s1)
    {
        boolean flag;
        flag = TextUtils.isEmpty(s1);
        InputStream obj = null;
        // Returns null for an empty path or a null context; otherwise returns the text read so
        // far, which is empty if the asset could not be opened.
        if(flag || context == null)
            return null;
        StringBuilder stringbuilder = new StringBuilder();
        try
        {
            obj = context.getResources().getAssets().open(s1);
            char ac[] = new char[1024];
            // Decodes as UTF-8 in 1024-char chunks until read returns -1.
            Reader reader = new InputStreamReader(obj, "UTF-8");
            int i;
            do
            {
                i = reader.read(ac, 0, 1024);
                if(i < 0)
                    break;
                stringbuilder.append(ac, 0, i);
            } while(true);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        finally
        {
            if(obj != null)
                try
                {
                    obj.close();
                }
                catch(IOException ioexception1)
                {
                    ioexception1.printStackTrace();
                }
        }
        return stringbuilder.toString();
    }

    private static MagicResCache instance;

}
