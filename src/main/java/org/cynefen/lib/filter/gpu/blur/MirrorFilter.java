package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public final class MirrorFilter extends GPUImageFilter {
	private int mirrorsyleLocation;
	private int mirrorStyle = 3;

	public MirrorFilter(String vertex_shader, String fragment_shader) {
		super(vertex_shader, fragment_shader);
	}

	@Override
	public final void onInit() {
		super.onInit();
		// Looked up after super.onInit(), which is where getProgram() is expected to yield the linked program;
		// the stored style is then pushed to the new location.
		mirrorsyleLocation = GLES20.glGetUniformLocation(
				getProgram(), "mirrorsyle");
		setMirrorStyle(mirrorStyle);
	}

	public final void setMirrorStyle(int mirrorStyle) {
		this.mirrorStyle = mirrorStyle;
		setInteger(mirrorsyleLocation,mirrorStyle);
	}
}
