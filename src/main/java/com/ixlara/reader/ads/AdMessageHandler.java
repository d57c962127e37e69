/*
 * Applies ad data to a FeedAdLayout on the handler's thread. A what-0 message builds the panel's
 * views, then reads five models from the message Bundle: the first three each fill an image, title
 * and subtitle; the fourth and fifth fill the two detail sections with a status label; "read_more"
 * and "name" set the header and the view-more listener. A what-1 message empties the panel's
 * parent view. Click listeners keep this handler and read the panel's model fields only when
 * clicked.
 */
package com.ixlara.reader.ads;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.ixlara.reader.ads.model.ADModel;

final class AdMessageHandler extends Handler {
    final FeedAdLayout panel;

    AdMessageHandler(FeedAdLayout panelIn) {
        this.panel = panelIn;
    }

    // what 0: build the panel and fill it from the message data; what 1: clear the parent view
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // The views must exist before any setter below runs, so buildLayout comes first on every
            // what-0 message; a second message builds the views again.
            panel.buildLayout();
            panel.firstAdModel = new ADModel();
            // Keys model1 to model5 must all be present, since Bundle.get returns null for a
            // missing key and the getTitle call that follows would then throw.
            panel.firstAdModel = (ADModel) msg.getData().get("model1");

            panel.firstImage.setImageBitmap((Bitmap) msg.getData().get("bitmap1"));
            panel.firstTitle.setText(panel.firstAdModel.getTitle());
            panel.firstSubtitle.setText(panel.firstAdModel.getText1());
            // The listener reads panel.firstAdModel at click time, so a later what-0 message
            // changes the model it reports.
            panel.firstImage.setOnClickListener(new FirstAdClickListener(this));

            panel.secondAdModel = new ADModel();
            panel.secondAdModel = (ADModel) msg.getData().get("model2");
            panel.secondImage.setImageBitmap((Bitmap) msg.getData().get("bitmap2"));

            panel.secondTitle.setText(panel.secondAdModel.getTitle());
            panel.secondSubtitle.setText(panel.secondAdModel.getText1());
            panel.secondImage.setOnClickListener(new SecondAdClickListener(this));

            panel.thirdAdModel = new ADModel();
            panel.thirdAdModel = (ADModel) msg.getData().get("model3");
            panel.thirdImage
                    .setImageBitmap((Bitmap) msg.getData().get("bitmap3"));

            panel.thirdTitle.setText(panel.thirdAdModel.getTitle());
            panel.thirdSubtitle.setText(panel.thirdAdModel.getText1());

            panel.thirdImage.setOnClickListener(new ThirdAdClickListener(this));

            panel.fourthAdModel = new ADModel();
            panel.fourthAdModel = (ADModel) msg.getData().get("model4");
            // The fourth model fills the first detail section: its title goes to the heading and
            // getText1 to the author line.
            panel.firstHeading.setText(panel.fourthAdModel.getTitle());
            panel.firstAuthor.setText(panel.fourthAdModel.getText1());

            // Status depends on type and getY2: type 1 with y2 0 shows "/连载", type 1 with y2 3
            // shows "完本", and any other type clears the label.
            if (panel.fourthAdModel.getType() == 1) {
                if (panel.fourthAdModel.getY2() == 0) {
                    panel.firstStatus.setText("/连载");
                } else {
                    panel.firstStatus.setText("完本");
                }
            } else {
                panel.firstStatus.setText("");
            }

            panel.firstBrief.setText(panel.fourthAdModel.getTag());

            // The whole first detail section is clickable, not only its text.
            panel.firstDetailSection.setOnClickListener(new FirstAdClickListener2(this));

            panel.fifthAdModel = new ADModel();
            panel.fifthAdModel = (ADModel) msg.getData().get("model5");
            panel.secondHeading.setText(panel.fifthAdModel.getTitle());
            panel.secondAuthor.setText(panel.fifthAdModel.getText1());

            if (panel.fifthAdModel.getType() == 1) {
                if (panel.fifthAdModel.getY2() == 0) {
                    panel.secondStatus.setText("/连载");
                } else {
                    panel.secondStatus.setText("完本");
                }
            } else {
                panel.secondStatus.setText("");
            }

            panel.secondBrief.setText(panel.fifthAdModel.getTag());
            panel.secondDetailSection.setOnClickListener(new SecondAdClickListener2(this));

            // getInt gives 0 and getString gives null for an absent key; both values are captured
            // here for AdTagClickListener.
            final int isTextLink = msg.getData().getInt("read_more");
            final String adText = msg.getData().getString("name");

            panel.headerTitle.setText(adText);

            panel.viewMore.setOnClickListener(new AdTagClickListener(this, isTextLink, adText));
            break;
        case 1:
            // Removes every child of parentView, not only the views this panel added.
            if (panel.parentView.getChildCount() > 0) {
                panel.parentView.removeAllViews();
            }
            break;
        default:
            break;
        }
    }
}
