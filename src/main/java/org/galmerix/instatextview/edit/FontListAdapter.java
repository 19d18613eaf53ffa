/*
 * Two-column list of typeface samples. Each row renders the app name in fontList entries
 * 2*position and 2*position+1, so getCount is half the list size rounded up. A tap looks the index
 * up in TypefaceCatalog, applies the bundled typeface or a downloaded file to textView, and
 * selectIndex repaints the highlight. For catalog fonts beyond fontList, getView shows the
 * downloaded file or starts a FontDownloadTask. That task writes the font into the cache's
 * picsjoin folder, then appends the new Typeface to fontList and refreshes, which can add a row.
 * The downloading flag keeps getView from starting a second task while one is running.
 */
package org.galmerix.instatextview.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.galmerix.instatextview.R;
import org.galmerix.instatextview.online.OnlineFont;
import org.galmerix.instatextview.resource.manager.TypefaceCatalog;
import org.galmerix.instatextview.textview.BMInstaTextView;
import org.galmerix.lib.resource.Resource.SourceType;
import org.galmerix.lib.share.AppNames;

public final class FontListAdapter extends BaseAdapter {
	private Context context;
	private List<Typeface> fontList;
	private String sampleText;
	BM_TextFixedView textView;
	private TypefaceCatalog fontRepository;
	private List<OnlineFont> fontItems;
	private boolean downloading = false;

	public FontListAdapter(Context context) {
		super();
		this.context = context;
		// Downloaded typefaces are appended to this list object itself, and getCount follows its
		// size.
		this.fontList = BMInstaTextView.getTfList();
		this.sampleText = AppNames.getAppName(context.getPackageName());

		// get remote typefaces
		fontRepository = new TypefaceCatalog(context);
		fontRepository.context = context;
		fontItems = this.fontRepository.fonts;

	}

	@Override
	public int getCount() {
		if (this.fontList.size() % 2 == 0) {
			// Example: 5 fonts give 3 rows, and the last row fills only its left sample.
			return this.fontList.size() / 2;
		} else {
			return this.fontList.size() / 2 + 1;
		}
	}

	@Override
	public Object getItem(final int position) {
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * Holds a fontList index, not a row; it starts at 0, so the first sample begins highlighted.
	 */
	private int selectedIndex = 0;

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		FontItemHolder holder = null;
		View item = convertView;
		TextView v1;
		TextView v2;

		if (item == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item = (LinearLayout) inflater.inflate(
					R.layout.bm_text_font_item_view, null);
			v1 = (TextView) item.findViewById(R.id.font_name1);
			v2 = (TextView) item.findViewById(R.id.font_name2);
			holder = new FontItemHolder();
			holder.nameView1 = v1;
			holder.nameView2 = v2;
			item.setTag(holder);
		} else {
			holder = (FontItemHolder) item.getTag();
			v1 = holder.nameView1;
			v2 = holder.nameView2;
		}
		// Each sample's tag is its fontList index, which FontClickListener reads back to choose
		// the typeface.
		if (this.fontList.size() > position * 2) {
			v1.setText(this.sampleText);
			v1.setTypeface(this.fontList.get(position * 2));
			v1.setTag(position * 2);
			v1.setOnClickListener(new FontClickListener());
		}

		if (this.fontList.size() > position * 2 + 1) {
			v2.setText(this.sampleText);
			v2.setTypeface(this.fontList.get(position * 2 + 1));
			v2.setTag(position * 2 + 1);
			v2.setOnClickListener(new FontClickListener());
		} else {
			// A missing right sample is blanked, untagged and made unclickable, so a reused row
			// keeps neither the old font nor its click target.
			v2.setText("");
			v2.setTag(null);
			v2.setOnClickListener(null);
		}

		// remote typefaces
		if (this.fontItems.size() > position * 2 + 1
				&& this.fontList.size() <= position * 2 + 1) {
			// Online catalog entries beyond fontList: a downloaded one is rendered from its file,
			// and otherwise a download starts unless one is already running.
			if (this.fontItems.get(position * 2 + 1) != null) {
				OnlineFont item1 = this.fontItems
						.get(position * 2 + 1);
				if (item1.type == SourceType.ONLINE) {
					if (item1.downloaded) {
						v1.setText(this.sampleText);
						try {
							// If the file cannot be turned into a Typeface, the error is swallowed
							// and the sample keeps its previous typeface.
							Typeface tf = Typeface.createFromFile(item1.filePath);
							v1.setTypeface(tf);
						} catch (Throwable ex) {

						}

						v1.setTag(position * 2);
						v1.setOnClickListener(new FontClickListener());

					} else {

						if (!downloading) {

							// Backslashes are stripped from the catalog URL before it is
							// downloaded.
							new FontDownloadTask(context)
									.execute(item1.url.replace("\\",
											""));
						}
					}
				}
			}
		}

		if (this.fontItems.size() > position * 2 + 2
				&& this.fontList.size() <= position * 2 + 2) {
			if (this.fontItems.get(position * 2 + 2) != null) {

				OnlineFont item1 = this.fontItems
						.get(position * 2 + 2);
				if (item1.type == SourceType.ONLINE) {
					if (item1.downloaded) {
						v2.setText(this.sampleText);
						try {
							Typeface tf = Typeface.createFromFile(item1.filePath);
							v2.setTypeface(tf);
						} catch (Throwable ex) {

						}
						
						v2.setTag(position * 2 + 1);
						v2.setOnClickListener(new FontClickListener());
					} else {
						if (!downloading) {
							new FontDownloadTask(context)
									.execute(item1.url.replace("\\",
											""));
						}
					}
				}
			}
		}

		// The highlight colour goes to whichever of this row's two fontList indices equals
		// selectedIndex; rows holding neither show both samples in the normal colour.
		if (this.selectedIndex == position * 2) {
			v1.setTextColor(context.getResources().getColor(R.color.fontselect_color));
			v2.setTextColor(context.getResources().getColor(R.color.font_color));
		} else if (this.selectedIndex == position * 2 + 1) {
			v1.setTextColor(context.getResources().getColor(R.color.font_color));
			v2.setTextColor(context.getResources().getColor(R.color.fontselect_color));
		} else {
			v1.setTextColor(context.getResources().getColor(R.color.font_color));
			v2.setTextColor(context.getResources().getColor(R.color.font_color));
		}
		return item;
	}

	static final class FontItemHolder {
		public TextView nameView1;
		public TextView nameView2;
	}

	final class FontClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View arg0) {
			// The catalog entry at the tagged index decides the source: ASSERT takes fontList
			// directly and records the index in the text drawer, and ONLINE uses the recorded file
			// or else a cached file named after the URL.
			int index = (Integer) (arg0.getTag());
			if (fontRepository.getItem(index) != null) {
				OnlineFont item1 = fontRepository
						.getItem(index);
				if (item1.type == SourceType.ASSERT) {
					textView.setTextTypeface((Typeface) fontList.get(index));
				
					textView.getTextDrawer().typefaceIndex = index;

					selectIndex(index);
				} else if (item1.type == SourceType.ONLINE) {
					if (item1.downloaded) {

						Typeface tf = Typeface.createFromFile(item1.filePath);
						textView.setTextTypeface(tf);
						selectIndex(index);
					}

					else {
						// Builds the path FontDownloadTask writes to: cacheDir plus /picsjoin/
						// plus the last segment of the URL, so a URL ending in fonts/a.ttf maps to
						// picsjoin/a.ttf.
						String f = context.getCacheDir() + "/picsjoin/"
								+ item1.url.split("/")[item1.url
										.split("/").length - 1];
						File file = new File(f);
						if (file.exists()) {
							Typeface tf = Typeface.createFromFile(file
									.getAbsolutePath());
							textView.setTextTypeface(tf);
							selectIndex(index);
						}
					}
				}

			}
		}
	}

	public void selectIndex(int index) {
		// The full notify repaints every row, so the previous highlight is cleared as well.
		this.selectedIndex = index;
		this.notifyDataSetChanged();
	}

	/**
	 * Downloads one font URL on a background thread and returns its absolute path, or an empty
	 * string after an IOException.
	 */
	final class FontDownloadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Held weakly so that a pending download does not keep the Context alive; doInBackground
		 * dereferences it for the cache directory.
		 */
		WeakReference<Context> contextRef;
		File file;

		FontDownloadTask(Context ctx) {
			this.contextRef = new WeakReference<Context>(ctx);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread inside execute, so the flag is already set when getView next
			// checks it.
			downloading = true;
		}

		@Override
		protected String doInBackground(final String... i) {

			String fileName = "";

			HttpURLConnection conn = null;
			BufferedInputStream in = null;
			FileOutputStream out = null;

			try {
				URL url = new URL(i[0]);
				long downloaded = 0L;
				int contentLength = 0;

				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5 * 1000);// 设置连接超时
				// 2. get contentlength
				contentLength = conn.getContentLength();
				in = new BufferedInputStream(conn.getInputStream());

				String dir = contextRef.get().getCacheDir() + "/picsjoin/";
				// The file name is the text after the last '/', the same name FontClickListener
				// looks for in the cache.
				String fName = i[0].split("/")[i[0].split("/").length - 1];

				String fullPath = dir + fName;

				file = new File(fullPath);
				// Creates the picsjoin folder on first use; an existing file is overwritten from
				// the start by the output stream.
				if (!file.exists()) {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
				}

				// 3. download font file
				out = new FileOutputStream(file);
				byte[] data = new byte[(int) (1024 * 4)];
				int l;
				while (-1 != (l = in.read(data))) {
					downloaded += (long) l;
					// Progress is a percentage of the Content-Length header; 2048 of 8192 bytes
					// publishes 25.
					publishProgress((int) (downloaded * 100L / (long) contentLength));
					out.write(data, 0, l);
					out.flush();
				}

				out.flush();
				fileName = file.getAbsolutePath();

				return fileName;

			} catch (IOException ex) {
				// A failed connect, read or write deletes the partial file and falls through to
				// return an empty string.
				ex.printStackTrace();

				if (file != null && file.exists()) {
					file.delete();
				}

			} finally {
				// Both streams are closed on every path, and a failed close also deletes the file.
				if (out != null) {

					try {
						out.close();
					} catch (IOException m) {
						m.printStackTrace();

						if (file != null && file.exists()) {
							file.delete();
						}
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException m) {
						m.printStackTrace();

						if (file != null && file.exists()) {
							file.delete();
						}
					}
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String fileName) {

			super.onPostExecute(fileName);
			// An empty name means the download failed. A new Typeface is added only if fontList
			// holds no equal one, and the flag is cleared either way so that getView can start
			// another download.
			if (!fileName.isEmpty()) {
				Typeface tf = Typeface.createFromFile(fileName);
				if (tf != null && !fontList.contains(tf)) {
					fontList.add(tf);

					FontListAdapter.this.notifyDataSetChanged();
				}
			}
			downloading = false;

		}

	}
}
