package at.galretix.apps.mpm2.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import at.galretix.apps.mpm2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over three parallel lists, one entry per page; addItem keeps them the same length.
 */
public class HelpPageAdapter extends PagerAdapter {
	
	/**
	 * Contains the current context from the supplying {@link ContextHelpScreen}
	 */
	private Context context;
	
	/**
	 * Store the titles for all the pages.
	 */
	private List<String> titles = new ArrayList<String>();
	
	/**
	 * Stores the help texts for all the pages.
	 */
	private List<String> texts = new ArrayList<String>();
	
	/**
	 * Stores the drawables for all the pages.
	 */
	private List<Drawable> drawables = new ArrayList<Drawable>();

	/**
	 * Instatiates a new {@link HelpPageAdapter} with the provided context.
	 * 
	 * @param c The context to set for this Adapter
	 */
	public HelpPageAdapter(Context c) {
		context = c;
	}
	
	/**
	 * Adds a new item (help page) to this {@link PagerAdapter}.
	 * 
	 * @param title	The title of the help page
	 * @param text	The help text to be displayed (may be null)
	 * @param drawable	An optional drawable to be shown in the help page (may be null)
	 */
	public void addItem(String title, String text, Drawable drawable) {
		titles.add(title);
		texts.add(text);
		drawables.add(drawable);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ViewGroup root = (ViewGroup) View.inflate(context, R.layout.help_overlay_page, (ViewGroup) container);
		// inflate adds the page to the container as its last child, whatever its position.
		View page = root.getChildAt(root.getChildCount() - 1);
		TextView title = (TextView) page.findViewById(R.id.title);
		TextView text = (TextView) page.findViewById(R.id.text);
		ImageView iv = (ImageView) page.findViewById(R.id.imageView);
		title.setText(titles.get(position));
		text.setText(texts.get(position));
		if(drawables.get(position) != null) {
			iv.setImageDrawable(drawables.get(position));
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
		WebView wv = (WebView) page.findViewById(R.id.webview);
		// A page indicator appears only with more than one page: one dot per page, the current one
		// darker. Three pages at position 1 give light, dark, light.
		if (getCount() > 1) {
			wv.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < getCount(); i++) {
				sb.append(
						i == position ? curPageSymbolHtml : otherPagesSymbolHtml);
			}
			wv.loadData("<html><body><p style='text-align:center'>"+sb+"</p></body></html>", "text/html", "utf-8");
		} else {
			wv.setVisibility(View.GONE);
		}
		return page;
	}

	/**
	 * Both symbols are the same filled circle and differ only in the shade of grey.
	 */
	private static final String curPageSymbolHtml = "<span style='color:#666666'>&#9679;</span>";
	private static final String otherPagesSymbolHtml = "<span style='color:#CCCCCC'>&#9679;</span>";
	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// A page matches the object returned by instantiateItem, which is the page view itself.
		return view.equals(obj);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
