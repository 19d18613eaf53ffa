/*
 * Translates a package name into a display label through a chain of exact, case-sensitive
 * comparisons; the first match wins and anything unmatched gets a fallback label.
 */
package org.galmerix.lib.share;

/**
 * The Class AppNames.
 */
public final class AppNames {
	/**
	 * Gets the app name.
	 * 
	 * @param packageName
	 *            the package name
	 * @return the app name
	 */
	public static String getAppName(String packageName){
		// Every branch below assigns result, so this initial value is never returned.
		String result = "";
		// A null packageName throws NullPointerException here, since equals is called on the
		// argument.
		if (packageName.equals("photo.photogrid.photocollage.collagemakerplus")) {
			result = "CollageMaker Plus";
		}
		else if (packageName.equals("com.cynefen.music.supervideo")) {
			result = "Super Video";
		}
		else if (packageName.equals("photogrid.photoeditor.makeupsticker")) {
			result = "Photo Editor Lab";
		}
		else if (packageName.equals("photo.collagemaker.photoeffect.beautymakeup.photoeditor")) {
			result = "PhotoEditor";
		}
		else if (packageName.equals("photo.photoeditor.photogrid.collagemaker.videoeditor")) {
			result = "Collage Maker Pro";
		}
		else if (packageName.equals("photoeditor.collageframe.collagemaker")) {
			result = "Collage Frame";
		}
		else if(packageName.equals("photo.photoeditor.makeover.makeupcam.makeupeditor")){
			result = "Makeup Editor";
		}else if(packageName.equals("photo.photoeditor.photoeffect.beautymakeup.collagemaker")){
			result = "Collage Maker";
		}
		else if(packageName.equals("com.photoeditor.beauty.effect")){
			result = "Photo Editor";
		}else{
			result = "PicsJoin";
		}
		return result;
	}
}
