/*
 * Builds one SpannableString over the raw message text and lays up to three independent passes of
 * spans on it. The first covers known emoji codes with image spans, the second covers web-address
 * matches with URL spans, and the third, when asked, colours mentions. The characters are never
 * changed, only decorated, so lengths and offsets stay those of the input.
 */
package com.fennenor.ss.component.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Patterns;

import com.fennenor.ss.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message text for display: emoji codes such as "[微笑]" become their images, web addresses
 * become links (opened through the text view's CustomLinkMovementMethod) and, in group chats,
 * "@name" mentions are coloured.
 */
public class ExpressionUtil {

	/** Emoji codes and their images. */
	private static final Map<String, Integer> EMOJIS = new LinkedHashMap<String, Integer>();

	static {
		EMOJIS.put("[微笑]", R.drawable.expression_1);
		EMOJIS.put("[大笑]", R.drawable.expression_2);
		EMOJIS.put("[难过]", R.drawable.expression_3);
		EMOJIS.put("[生气]", R.drawable.expression_4);
		EMOJIS.put("[惊讶]", R.drawable.expression_5);
		EMOJIS.put("[害羞]", R.drawable.expression_6);
		EMOJIS.put("[赞]", R.drawable.expression_7);
		EMOJIS.put("[握手]", R.drawable.expression_8);
	}

	/**
	 * A candidate code is one to four characters between square brackets; a candidate missing from
	 * EMOJIS stays plain text.
	 */
	private static final Pattern EMOJI = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");
	/**
	 * A mention runs from '@' for up to 20 characters, stopping at whitespace or another '@'.
	 */
	private static final Pattern AT = Pattern.compile("@[^\\s@]{1,20}");

	/** Emoji images the height of normal text (about 20 sp). */
	public static SpannableString getExpressionString(Context ctx, String text) {
		return build(ctx, text, 20f, false);
	}

	/** Emoji images of the given text size (sp). */
	public static SpannableString getExpressionString(Context ctx, String text, float size) {
		return build(ctx, text, size, false);
	}

	/**
	 * bAt colours "@name" mentions (group chats); bBig draws the emoji images larger than the
	 * text.
	 */
	public static SpannableString getExpressionString(Context ctx, String text, boolean bAt, boolean bBig) {
		return build(ctx, text, bBig ? 30f : 20f, bAt);
	}

	private static SpannableString build(Context ctx, String text, float sizeSp, boolean bAt) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		// Null or empty text returns an empty string with no spans.
		if (text == null || text.length() == 0) {
			return span;
		}
		// Converts sp to pixels with rounding. For example, 20 sp at a scaled density of 2.0 gives
		// 40.5, which truncates to a 40 px square image.
		int px = (int) (sizeSp * ctx.getResources().getDisplayMetrics().scaledDensity + 0.5f);
		Matcher matcher = EMOJI.matcher(text);
		while (matcher.find()) {
			Integer resId = EMOJIS.get(matcher.group());
			if (resId == null) {
				continue;
			}
			Drawable drawable = ctx.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, px, px);
			span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Matcher url = Patterns.WEB_URL.matcher(text);
		while (url.find()) {
			// A match directly after '@' is skipped, so "@example.com" gets no link.
			if (url.start() > 0 && text.charAt(url.start() - 1) == '@') {
				continue;
			}
			String link = url.group();
			if (!link.contains("://")) {
				link = "http://" + link;
			}
			span.setSpan(new URLSpan(link), url.start(), url.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (bAt) {
			Matcher at = AT.matcher(text);
			while (at.find()) {
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#2F8BE6")), at.start(), at.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}
}
