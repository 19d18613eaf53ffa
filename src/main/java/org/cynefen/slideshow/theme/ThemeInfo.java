/*
 * Plain holder for one theme's name, type, position, lock flag, clip and overlay lists and GPU
 * filter; the constructor starts every reference as null and the index at -1.
 */
package org.cynefen.slideshow.theme;

import java.util.List;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public final class ThemeInfo
{
	  public String name;
	  public int type;
	  public int index;
	  public int locked;
	  public List<Keyframe> clips;
	  public List<FilterOverlay> effects;
	  public GPUImageFilter filter;

	  
	  public ThemeInfo() {
	    this.name = null;
	    this.type = 0;
	    this.index = -1;
	    this.locked = 0;
	    this.clips = null;
	    this.effects = null;
	    this.filter = null;
	  }
	}
