package org.galmerix.instatextview.edit;

/**
 * Holds a reference to BM_TextFixedView3; nothing reads it.
 */
public final class TextFixedViewHolder {

	@SuppressWarnings("unused")
	private BM_TextFixedView3 textView;

	public TextFixedViewHolder(BM_TextFixedView3 textView) {
		this.textView = textView;
	}
}
