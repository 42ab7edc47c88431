/*
 * Shows a file preview inside this LinearLayout: either a local image or the file's name and size.
 * Each constructor stores its arguments before calling initView, which reads name, size and
 * picPath once. Only the four-argument constructor supplies them; the other two build with null
 * fields and so take the text branch. A non-empty picPath is wrapped with the FILE scheme and
 * loaded through the application's bitmap utility.
 */
package com.fennenor.ss.modules.assist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.data.global.SytevioApplication;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

public class OpenFileView extends LinearLayout {

	private Context ctx;
	private String name;
	private String size;
	private String picPath;

	public OpenFileView(Context context) {
		super(context);
		ctx = context;
		initView();
	}

	public OpenFileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		initView();
	}

	/**
	 * Fields must be assigned before initView, because the inflated view is built from them only
	 * at that call.
	 */
	public OpenFileView(Context ctx, String name, String size, String picPath) {
		super(ctx);
		this.ctx = ctx;
		this.name = name;
		this.size = size;
		this.picPath = picPath;
		initView();
	}

	public void initView() {
		View view = LayoutInflater.from(ctx).inflate(R.layout.view_openfile,
				null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		if (StrUtil.notEmptyOrNull(picPath)) {
			ViewUtils.hideViews(new View[] { tv_name, tv_size });
			ViewUtils.showView(iv_image);
			SytevioApplication.getInstance().getBitmapUtil()
					.load(iv_image, ImageDownloader.Scheme.FILE.wrap(picPath), null);
		} else {
			ViewUtils.showViews(new View[] { tv_name, tv_size });
			ViewUtils.hideView(iv_image);

			// Both texts are set only when name and size are both non-empty; otherwise both keep
			// the layout's own text.
			if (StrUtil.notEmptyOrNull(name) && StrUtil.notEmptyOrNull(size)) {
				ViewUtils.setTextView(view, R.id.tv_name, name);
				ViewUtils.setTextView(view, R.id.tv_size, size);
			}
		}
		// The child was inflated with a null parent, so its sizing comes from these params: full
		// width, height wrapping its content.
		LinearLayout.LayoutParams mParams = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(view, mParams);

	}
}
