package org.galmerix.instatextview.edit;

/**
 * Holds a reference to BM_TextFixedView; nothing reads it.
 */
public final class TextFixedViewHolder {

	@SuppressWarnings("unused")
	private BM_TextFixedView textView;

	public TextFixedViewHolder(BM_TextFixedView textView) {
		this.textView = textView;
	}
}
