/*
 * Builds and fills a card of book ads inside a container. The constructor starts a
 * PostContentLoader thread. parseAds reads three or six JSON entries into ADModels with loaded
 * bitmaps and posts them to handler. buildLayout creates the card: a header, a first row of three
 * columns and, for six entries, a second row of three. parseAds touches no views and only sends a
 * message, while every view is created in buildLayout. The view fields are package-visible so
 * other classes in the package can reach them.
 */
package com.ixlara.reader.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ixlara.reader.http.HttpLoader;
import com.ixlara.reader.ads.model.ADModel;
import com.ixlara.reader.loader.log.LogUtil;
import com.ixlara.reader.util.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告控件构建
 */
public class AdViewBuilder {

	private Activity activity;
	/**
	 * The finished card is added to container at the end of buildLayout.
	 */
	ViewGroup container;
	AdClickListener clickHandler;
	/**
	 * Receives the what=0 success message and the what=1 failure message that parseAds sends.
	 */
	Handler handler = new AdHandler(this);

	private LinearLayout rootLayout;
	private LinearLayout headerLayout;
	private LinearLayout itemRow;
	private LinearLayout bottomRow;

	private LinearLayout itemColumn1;
	private LinearLayout itemColumn2;
	private LinearLayout itemColumn3;
	private LinearLayout bottomColumn1;
	private LinearLayout bottomColumn2;
	private LinearLayout bottomColumn3;

	/**
	 * These views are package-visible and stay null until buildLayout has run.
	 */
	TextView headerTitle;
	TextView moreButton;

	TextView itemTitle1;
	TextView itemAuthor1;

	TextView itemTitle2;
	TextView itemAuthor2;

	TextView itemTitle3;
	TextView itemAuthor3;

	TextView bottomTitle1;
	TextView bottomAuthor1;

	TextView bottomTitle2;
	TextView bottomAuthor2;

	TextView bottomTitle3;
	TextView bottomAuthor3;

	ImageView itemImage1;
	ImageView itemImage2;
	ImageView itemImage3;

	ImageView bottomImage1;
	ImageView bottomImage2;
	ImageView bottomImage3;

	/**
	 * This class never assigns these six fields; they stay null unless something else in the
	 * package sets them.
	 */
	ADModel adModel1;
	ADModel adModel2;
	ADModel adModel3;
	ADModel adModel4;
	ADModel adModel5;
	ADModel adModel6;

	public AdViewBuilder(Activity activity, ViewGroup container, String postId,
			AdClickListener listener) {
		this.clickHandler = listener;
		this.container = container;
		this.activity = activity;
		// Loading runs on a new thread, so the constructor returns before any content arrives, and
		// the view fields are still null at that point.
		new Thread(new PostContentLoader(this, activity, postId)).start();
	}

	/**
	 * 构建ad view
	 * 
	 * @param contentSize
	 */
	final void buildLayout(int contentSize) {
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// Integer margins and sizes in LayoutParams are pixels, so 20 here is 20 px at any screen
		// density.
		FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		rootLp.leftMargin = 20;
		rootLp.rightMargin = 20;
		rootLp.topMargin = 10;
		rootLp.bottomMargin = 10;
		rootLayout.setLayoutParams(rootLp);

		// Alpha 0x1f is 31 of 255, so the 2 px border is black at about 12% opacity over the white
		// fill.
		int borderColor = Color.parseColor("#1f000000");
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		drawable.setCornerRadius(5);
		drawable.setStroke(2, borderColor);
		rootLayout.setBackgroundDrawable(drawable);

		headerLayout = new LinearLayout(activity);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The header is a fixed 100 px high. The title and button below each take weight 1 with
		// zero width, so they split the row in half.
		LinearLayout.LayoutParams hdLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 100);
		headerLayout.setLayoutParams(hdLp);

		headerTitle = new TextView(activity);
		headerTitle.setText("重磅热读");
		// Text sizes given as plain numbers are in scaled pixels (sp), unlike the pixel margins.
		headerTitle.setTextSize(17);
		headerTitle.setTextColor(Color.parseColor("#de000000"));
		LinearLayout.LayoutParams htLp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		htLp.gravity = Gravity.CENTER;
		htLp.leftMargin = 10;
		headerTitle.setLayoutParams(htLp);
		headerLayout.addView(headerTitle);

		moreButton = new TextView(activity);
		moreButton.setText("查看更多");
		LinearLayout.LayoutParams mbLp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		mbLp.gravity = Gravity.CENTER;
		mbLp.rightMargin = 10;
		moreButton.setLayoutParams(mbLp);
		moreButton.setTextColor(Color.parseColor("#8a000000"));
		// Right gravity pushes the text to the far end of its half of the header.
		moreButton.setGravity(Gravity.RIGHT);
		headerLayout.addView(moreButton);

		rootLayout.addView(headerLayout);

		itemRow = new LinearLayout(activity);
		itemRow.setOrientation(LinearLayout.HORIZONTAL);
		// Both rows use weight 17 in the vertical root, so the height left after the 100 px header
		// is shared equally between them. The value matters only relative to the other row; when
		// the bottom row is not attached, this row takes all of the extra height.
		LinearLayout.LayoutParams irLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 17);
		irLp.leftMargin = 15;
		irLp.rightMargin = 15;
		irLp.bottomMargin = 10;
		itemRow.setLayoutParams(irLp);

		itemColumn1 = new LinearLayout(activity);
		itemColumn1.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams icLp1 = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		itemColumn1.setLayoutParams(icLp1);
		itemColumn1.setBackgroundColor(Color.WHITE);

		itemImage1 = new ImageView(activity);
		LinearLayout.LayoutParams inLp1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DeviceUtils.getContentWidth(activity));
		itemImage1.setLayoutParams(inLp1);
		itemImage1.setScaleType(ScaleType.FIT_XY);
		itemColumn1.addView(itemImage1);

		itemTitle1 = new TextView(activity);
		LinearLayout.LayoutParams itLp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		itLp1.leftMargin = 8;
		itLp1.rightMargin = 8;
		itLp1.topMargin = 3;
		itemTitle1.setLayoutParams(itLp1);
		itemTitle1.setTextSize(14);
		// setLines(1) fixes the view at exactly one line high, so longer text does not make the
		// column grow.
		itemTitle1.setLines(1);

		itemTitle1.setTextColor(Color.BLACK);
		itemColumn1.addView(itemTitle1);

		itemAuthor1 = new TextView(activity);
		// The author view reuses itLp1, so the title and author share one LayoutParams object, and
		// a change to its margins moves both.
		itemAuthor1.setLayoutParams(itLp1);

		itemAuthor1.setLines(1);
		itemAuthor1.setTextSize(12);
		itemAuthor1.setTextColor(Color.parseColor("#8a000000"));
		itemColumn1.addView(itemAuthor1);

		itemRow.addView(itemColumn1);

		itemColumn2 = new LinearLayout(activity);
		itemColumn2.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams icLp2 = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		// Only the middle column has side margins, and these form the gaps between the three
		// columns.
		icLp2.leftMargin = 20;
		icLp2.rightMargin = 20;
		itemColumn2.setLayoutParams(icLp2);

		itemImage2 = new ImageView(activity);
		LinearLayout.LayoutParams inLp2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DeviceUtils.getContentWidth(activity));
		itemImage2.setLayoutParams(inLp2);
		itemImage2.setScaleType(ScaleType.FIT_XY);
		itemColumn2.addView(itemImage2);

		itemTitle2 = new TextView(activity);
		LinearLayout.LayoutParams itLp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		itLp2.leftMargin = 8;
		itLp2.rightMargin = 8;
		itLp2.topMargin = 3;
		itemTitle2.setLayoutParams(itLp2);
		itemTitle2.setTextSize(14);
		itemTitle2.setLines(1);
		itemTitle2.setTextColor(Color.BLACK);
		itemColumn2.addView(itemTitle2);

		itemAuthor2 = new TextView(activity);
		itemAuthor2.setLayoutParams(itLp2);

		itemAuthor2.setLines(1);
		itemAuthor2.setTextSize(12);
		itemAuthor2.setTextColor(Color.parseColor("#8a000000"));
		itemColumn2.addView(itemAuthor2);

		itemRow.addView(itemColumn2);

		itemColumn3 = new LinearLayout(activity);
		itemColumn3.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams icLp3 = new LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		itemColumn3.setLayoutParams(icLp3);

		itemImage3 = new ImageView(activity);
		LinearLayout.LayoutParams inLp3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DeviceUtils.getContentWidth(activity));
		itemImage3.setLayoutParams(inLp3);
		itemImage3.setScaleType(ScaleType.FIT_XY);
		itemColumn3.addView(itemImage3);

		itemTitle3 = new TextView(activity);
		LinearLayout.LayoutParams itLp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		itLp3.leftMargin = 8;
		itLp3.rightMargin = 8;
		itLp3.topMargin = 3;
		itemTitle3.setLayoutParams(itLp3);
		itemTitle3.setTextSize(14);
		itemTitle3.setLines(1);
		itemTitle3.setTextColor(Color.BLACK);
		itemColumn3.addView(itemTitle3);

		itemAuthor3 = new TextView(activity);
		itemAuthor3.setLayoutParams(itLp3);

		itemAuthor3.setLines(1);
		itemAuthor3.setTextSize(12);
		itemAuthor3.setTextColor(Color.parseColor("#8a000000"));
		itemColumn3.addView(itemAuthor3);

		itemRow.addView(itemColumn3);

		rootLayout.addView(itemRow);

		bottomRow = new LinearLayout(activity);
		bottomRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams brLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 17);
		brLp.leftMargin = 15;
		brLp.rightMargin = 15;
		brLp.bottomMargin = 10;
		bottomRow.setLayoutParams(brLp);
		bottomRow.setBackgroundColor(Color.WHITE);

		bottomColumn1 = new LinearLayout(activity);
		bottomColumn1.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams bcLp1 = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		bottomColumn1.setLayoutParams(bcLp1);
		bottomColumn1.setBackgroundColor(Color.WHITE);
		bottomImage1 = new ImageView(activity);

		LinearLayout.LayoutParams bnLp1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DeviceUtils.getContentWidth(activity));
		bottomImage1.setLayoutParams(bnLp1);
		bottomImage1.setScaleType(ScaleType.FIT_XY);
		bottomColumn1.addView(bottomImage1);

		bottomTitle1 = new TextView(activity);
		LinearLayout.LayoutParams btLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btLp.leftMargin = 8;
		btLp.rightMargin = 8;
		btLp.topMargin = 3;
		bottomTitle1.setLayoutParams(btLp);
		bottomTitle1.setTextSize(14);
		bottomTitle1.setLines(1);

		bottomTitle1.setTextColor(Color.BLACK);
		bottomTitle1.setText("444444");
		bottomColumn1.addView(bottomTitle1);

		bottomAuthor1 = new TextView(activity);
		bottomAuthor1.setLayoutParams(btLp);

		bottomAuthor1.setLines(1);
		bottomAuthor1.setTextSize(12);
		bottomAuthor1.setTextColor(Color.parseColor("#8a000000"));
		bottomAuthor1.setText("authorTv4");
		bottomColumn1.addView(bottomAuthor1);

		bottomRow.addView(bottomColumn1);

		bottomColumn2 = new LinearLayout(activity);
		bottomColumn2.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams bcLp2 = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		bcLp2.leftMargin = 20;
		bcLp2.rightMargin = 20;
		bottomColumn2.setLayoutParams(bcLp2);

		bottomImage2 = new ImageView(activity);
		LinearLayout.LayoutParams bnLp2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DeviceUtils.getContentWidth(activity));
		bottomImage2.setLayoutParams(bnLp2);
		bottomImage2.setScaleType(ScaleType.FIT_XY);
		bottomColumn2.addView(bottomImage2);

		bottomTitle2 = new TextView(activity);
		LinearLayout.LayoutParams btLp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btLp2.leftMargin = 8;
		btLp2.rightMargin = 8;
		btLp2.topMargin = 3;
		bottomTitle2.setLayoutParams(btLp2);
		bottomTitle2.setTextSize(14);
		bottomTitle2.setLines(1);
		bottomTitle2.setTextColor(Color.BLACK);
		bottomTitle2.setText("infoTv5");
		bottomColumn2.addView(bottomTitle2);

		bottomAuthor2 = new TextView(activity);
		bottomAuthor2.setLayoutParams(btLp2);

		bottomAuthor2.setLines(1);
		bottomAuthor2.setTextSize(12);
		bottomAuthor2.setTextColor(Color.parseColor("#8a000000"));
		bottomAuthor2.setText("authorTv5");
		bottomColumn2.addView(bottomAuthor2);

		bottomRow.addView(bottomColumn2);

		bottomColumn3 = new LinearLayout(activity);
		bottomColumn3.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams bcLp3 = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		bottomColumn3.setLayoutParams(bcLp3);

		bottomImage3 = new ImageView(activity);
		LinearLayout.LayoutParams bnLp3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DeviceUtils.getContentWidth(activity));
		bottomImage3.setLayoutParams(bnLp3);
		bottomImage3.setScaleType(ScaleType.FIT_XY);
		bottomColumn3.addView(bottomImage3);

		bottomTitle3 = new TextView(activity);
		LinearLayout.LayoutParams btLp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btLp3.leftMargin = 8;
		btLp3.rightMargin = 8;
		btLp3.topMargin = 3;
		bottomTitle3.setLayoutParams(btLp3);
		bottomTitle3.setTextSize(14);
		bottomTitle3.setLines(1);
		bottomTitle3.setTextColor(Color.BLACK);
		bottomTitle3.setText("infoTv6");
		bottomColumn3.addView(bottomTitle3);

		bottomAuthor3 = new TextView(activity);
		bottomAuthor3.setLayoutParams(btLp3);

		bottomAuthor3.setLines(1);
		bottomAuthor3.setTextSize(12);
		bottomAuthor3.setTextColor(Color.parseColor("#8a000000"));
		bottomAuthor3.setText("authorTv6");
		bottomColumn3.addView(bottomAuthor3);

		bottomRow.addView(bottomColumn3);

		// For contentSize 3, or any value other than 6, the bottom row and its views are built but
		// never attached.
		if (contentSize == 6) {
			rootLayout.addView(bottomRow);
		}

		// container belongs to the caller's view hierarchy, so this method must run on the thread
		// that owns that hierarchy, normally the main thread.
		container.addView(rootLayout);
	}

	/**
	 * 解析模型数据
	 * 
	 * @param json
	 */
	final void parseAds(int contentSize, JSONObject json, JSONArray content) {

		// Entries 0 to 2 are always read, and entries 3 to 5 are read unless contentSize is 3.
		// Each bitmap is loaded by a synchronous HttpLoader call. A missing index makes
		// content.get throw JSONException, which sends what=1. Any contentSize other than 3 or 6,
		// with six or more entries present, reads all six entries and sends no message.
		Bundle bundle = new Bundle();
		// On failure the message is sent without a bundle, so the receiver gets only what=1.
		Message message = new Message();
		try {
			// The header fields come from the top-level object. read_more carries its id, which is
			// 0 if absent because of optInt, and name carries its title.
			bundle.putInt("read_more", json.optInt("id"));
			bundle.putString("name", json.optString("name"));
			LogUtil.log("sun", "id=" + json.optInt("id"));
			// Each entry is turned back into text and re-parsed; an entry that is not a JSON
			// object throws here.
			JSONObject jsonObject1 = new JSONObject("" + content.get(0));
			ADModel first = new ADModel();
			// All six entries use the same mapping: author to text1, brief to tag, name to
			// subtitle, content_id to title, and type to type.
			first.setText1(jsonObject1.optString("author"));
			first.setTag(jsonObject1.optString("brief"));
			first.setSubtitle(jsonObject1.optString("name"));
			first.setTitle(jsonObject1.optString("content_id"));
			first.setType(jsonObject1.optInt("type"));
			// The bitmap is loaded now, on this thread, and travels in the bundle beside its model
			// under bitmapN and modelN.
			Bitmap b1 = HttpLoader.getInstance(activity).loadBitmap(
					jsonObject1.optString("image_url"));
			bundle.putParcelable("bitmap1", b1);
			bundle.putParcelable("model1", first);

			JSONObject jsonObject2 = new JSONObject("" + content.get(1));
			ADModel second = new ADModel();
			second.setText1(jsonObject2.optString("author"));
			second.setTag(jsonObject2.optString("brief"));
			second.setSubtitle(jsonObject2.optString("name"));
			second.setTitle(jsonObject2.optString("content_id"));
			second.setType(jsonObject2.optInt("type"));
			Bitmap b2 = HttpLoader.getInstance(activity).loadBitmap(
					jsonObject2.optString("image_url"));
			bundle.putParcelable("bitmap2", b2);
			bundle.putParcelable("model2", second);

			JSONObject jsonObject3 = new JSONObject("" + content.get(2));
			ADModel third = new ADModel();
			third.setText1(jsonObject3.optString("author"));
			third.setTag(jsonObject3.optString("brief"));
			third.setSubtitle(jsonObject3.optString("name"));
			third.setTitle(jsonObject3.optString("content_id"));
			third.setType(jsonObject3.optInt("type"));
			Bitmap b3 = HttpLoader.getInstance(activity).loadBitmap(
					jsonObject3.optString("image_url"));
			bundle.putParcelable("bitmap3", b3);
			bundle.putParcelable("model3", third);

			if (contentSize == 3) {
				message.what = 0;
				// type repeats contentSize (3 here), alongside model1..3 and bitmap1..3.
				bundle.putInt("type", contentSize);
				message.setData(bundle);
				handler.sendMessage(message);
			} else {

				// With contentSize 6, indexes 3 to 5 must exist; with only four entries,
				// content.get(4) throws and the failure message is sent instead.
				JSONObject jsonObject4 = new JSONObject("" + content.get(3));
				ADModel fourth = new ADModel();
				fourth.setText1(jsonObject4.optString("author"));
				fourth.setTag(jsonObject4.optString("brief"));
				fourth.setSubtitle(jsonObject4.optString("name"));
				fourth.setTitle(jsonObject4.optString("content_id"));
				fourth.setType(jsonObject4.optInt("type"));
				Bitmap b4 = HttpLoader.getInstance(activity).loadBitmap(
						jsonObject4.optString("image_url"));
				bundle.putParcelable("bitmap4", b4);
				bundle.putParcelable("model4", fourth);

				JSONObject jsonObject5 = new JSONObject("" + content.get(4));
				ADModel fifth = new ADModel();
				fifth.setText1(jsonObject5.optString("author"));
				fifth.setTag(jsonObject5.optString("brief"));
				fifth.setSubtitle(jsonObject5.optString("name"));
				fifth.setTitle(jsonObject5.optString("content_id"));
				fifth.setType(jsonObject5.optInt("type"));
				Bitmap b5 = HttpLoader.getInstance(activity).loadBitmap(
						jsonObject5.optString("image_url"));
				bundle.putParcelable("bitmap5", b5);
				bundle.putParcelable("model5", fifth);

				JSONObject jsonObject6 = new JSONObject("" + content.get(5));
				ADModel sixth = new ADModel();
				sixth.setText1(jsonObject6.optString("author"));
				sixth.setTag(jsonObject6.optString("brief"));
				sixth.setSubtitle(jsonObject6.optString("name"));
				sixth.setTitle(jsonObject6.optString("content_id"));
				sixth.setType(jsonObject6.optInt("type"));
				Bitmap b6 = HttpLoader.getInstance(activity).loadBitmap(
						jsonObject6.optString("image_url"));
				bundle.putParcelable("bitmap6", b6);
				bundle.putParcelable("model6", sixth);

				// Only 6 sends here; a contentSize of 4 or 5 on an array of six entries fails this
				// check and posts nothing.
				if (contentSize == 6) {
					message.what = 0;
					bundle.putInt("type", contentSize);
					message.setData(bundle);
					handler.sendMessage(message);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Keys already put in the bundle are dropped, since setData is never called on this
			// path.
			message.what = 1;
			handler.sendMessage(message);
		}

	}

}
