/*
 * Applies ad-panel results to the AdViewBuilder panel on this handler's Looper thread. A message
 * with what 0 carries a Bundle holding the layout type, header name, read-more value and up to six
 * ADModel/Bitmap pairs under "model1".."model6" and "bitmap1".."bitmap6". The handler builds the
 * layout and fills the three top slots, and it also fills the three bottom slots unless type is 3.
 * Each slot gets a click listener that reports that slot's model to the panel's clickHandler. A
 * message with what 1, which PostContentLoader sends on failure, empties the panel's container.
 */
package com.ixlara.reader.ads;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.ixlara.reader.ads.model.ADModel;

final class AdHandler extends Handler
{
    /**
     * Shared with every listener created here; the listeners reach the panel's models and
     * clickHandler through this field.
     */
    final AdViewBuilder panel;

    AdHandler(AdViewBuilder panel)
    {
        this.panel = panel;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Message codes other than 0 and 1 are ignored.
        switch (msg.what)
        {
            case 0:
                // Gives -1 when the bundle has no "type". buildLayout runs before any of the
                // panel's view fields below are written.
                int type = msg.getData().getInt("type", -1);
                this.panel.buildLayout(type);

                // Bundle.getInt without a default gives 0 when "read_more" is absent.
                int readMore = msg.getData().getInt("read_more");
                String name = msg.getData().getString("name");
                this.panel.headerTitle.setText(name);

                // The listener captures readMore and name as they are now, so a later message
                // attaches a new listener rather than changing this one.
                this.panel.moreButton.setOnClickListener(new ReadMoreClickListener2(this, readMore, name));

                // The new ADModel is replaced at once by the bundle value. If "model1" is missing,
                // adModel1 becomes null and getSubtitle below throws NullPointerException.
                this.panel.adModel1 = new ADModel();
                this.panel.adModel1 = (ADModel) msg.getData().get("model1");
                this.panel.itemImage1.setImageBitmap((Bitmap) msg.getData().get("bitmap1"));
                // The model's subtitle is shown as the item title, and text1 as the author line.
                this.panel.itemTitle1.setText(this.panel.adModel1.getSubtitle());
                this.panel.itemAuthor1.setText(this.panel.adModel1.getText1());

                // The slot listeners read panel.adModel1..6 when clicked, not when attached, so a
                // later message changes what an earlier listener reports.
                this.panel.itemImage1.setOnClickListener(new AdSlot1ClickListener(this));

                this.panel.adModel2 = new ADModel();
                this.panel.adModel2 = (ADModel) msg.getData().get("model2");
                this.panel.itemImage2.setImageBitmap((Bitmap) msg.getData().get("bitmap2"));
                this.panel.itemTitle2.setText(this.panel.adModel2.getSubtitle());
                this.panel.itemAuthor2.setText(this.panel.adModel2.getText1());

                this.panel.itemImage2.setOnClickListener(new AdSlot2ClickListener(this));

                this.panel.adModel3 = new ADModel();
                this.panel.adModel3 = (ADModel) msg.getData().get("model3");
                this.panel.itemImage3.setImageBitmap((Bitmap) msg.getData().get("bitmap3"));
                this.panel.itemTitle3.setText(this.panel.adModel3.getSubtitle());
                this.panel.itemAuthor3.setText(this.panel.adModel3.getText1());

                this.panel.itemImage3.setOnClickListener(new AdSlot3ClickListener(this));
                // Type 3 matches the three-item case in PostContentLoader. Here the bottom views
                // and adModel4-6 are left untouched and keep whatever an earlier message set.
                if (type != 3)
                {

                    this.panel.adModel4 = new ADModel();
                    this.panel.adModel4 = (ADModel) msg.getData().get("model4");
                    this.panel.bottomImage1.setImageBitmap((Bitmap) msg.getData().get("bitmap4"));
                    this.panel.bottomTitle1.setText(this.panel.adModel4.getSubtitle());
                    this.panel.bottomAuthor1.setText(this.panel.adModel4.getText1());

                    this.panel.bottomImage1.setOnClickListener(new AdSlot4ClickListener(this));

                    this.panel.adModel5 = new ADModel();
                    this.panel.adModel5 = (ADModel) msg.getData().get("model5");
                    this.panel.bottomImage2.setImageBitmap((Bitmap) msg.getData().get("bitmap5"));
                    this.panel.bottomTitle2.setText(this.panel.adModel5.getSubtitle());
                    this.panel.bottomAuthor2.setText(this.panel.adModel5.getText1());

                    this.panel.bottomImage2.setOnClickListener(new AdSlot5ClickListener(this));

                    this.panel.adModel6 = new ADModel();
                    this.panel.adModel6 = (ADModel) msg.getData().get("model6");
                    this.panel.bottomImage3.setImageBitmap((Bitmap) msg.getData().get("bitmap6"));
                    this.panel.bottomTitle3.setText(this.panel.adModel6.getSubtitle());
                    this.panel.bottomAuthor3.setText(this.panel.adModel6.getText1());

                    this.panel.bottomImage3.setOnClickListener(new AdSlot6ClickListener(this));
                }
                break;

            case 1:
                // Views are removed only when the container has children; an empty container is
                // left as is.
                if (this.panel.container.getChildCount() > 0)
                {
                    this.panel.container.removeAllViews();
                }
                break;

        }
    }
}
