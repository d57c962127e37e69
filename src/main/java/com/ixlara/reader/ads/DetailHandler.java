/*
 * Fills an ad card's views from data sent by a background loader, and removes the card when
 * loading fails. Message 0 carries four ADModels and the cover bitmap in its Bundle, under the
 * keys model1 to model4 and bitmap1 that FourItemDetailLoadTask writes. The first model fills the
 * cover block and the other three fill the three text sections. Each area gets a listener that
 * reads the stored model when tapped. Message 1 empties the card's parent container. The handler
 * touches views, so it must run on the UI thread.
 */
package com.ixlara.reader.ads;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.ixlara.reader.ads.model.ADModel;

/**
 * 更新界面通知句柄
 */
final class DetailHandler extends Handler {
    final AdCardView owner;
    
    DetailHandler(AdCardView owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // All four models must be in the Bundle, because each one is dereferenced right after
            // it is read.
            case 0: {
                owner.buildView();
                owner.firstModel = new ADModel();
                owner.firstModel = (ADModel) msg.getData().get("model1");
                owner.coverImage.setImageBitmap((Bitmap) msg.getData().get("bitmap1"));
                owner.bookName.setText(owner.firstModel.getSubtitle());
                owner.bookAuthor.setText(owner.firstModel.getText1());
                owner.bookBrief.setText(owner.firstModel.getTag());
                
                // The listener does not capture the model here; it reads firstModel from the card
                // at tap time.
                owner.textColumn.setOnClickListener(new DetailOneClickListener(this));
                owner.secondModel = new ADModel();
                owner.secondModel = (ADModel) msg.getData().get("model2");
                owner.title1.setText(owner.secondModel.getSubtitle());
                owner.author1.setText(owner.secondModel.getText1());
                
                // Status text appears only for type 1 items. y2 is set from the entry's status
                // field, and status 0 (also the result when the field is absent) shows the first
                // label. Any other value, for example 1, shows the second label.
                if(owner.secondModel.getType() == 1) {
                    if(owner.secondModel.getY2() == 0) {
                        owner.status1.setText("/连载");
                    } else {
                        owner.status1.setText("完本");
                    }
                } else {
                    owner.status1.setText("");
                }
                owner.brief1.setText(owner.secondModel.getTag());
                
                owner.section1.setOnClickListener(new DetailTwoClickListener(this));
                owner.thirdModel = new ADModel();
                owner.thirdModel = (ADModel) msg.getData().get("model3");
                owner.title2.setText(owner.thirdModel.getSubtitle());
                owner.author2.setText(owner.thirdModel.getText1());
                
                if(owner.thirdModel.getType() == 1) {
                    if(owner.thirdModel.getY2() == 0) {
                        owner.status2.setText("/连载");
                    } else {
                        owner.status2.setText("完本");
                    }
                } else {
                    owner.status2.setText("");
                }
                
                owner.brief2.setText(owner.thirdModel.getTag());
                owner.section2.setOnClickListener(new DetailThreeClickListener(this));
                owner.fourthModel = new ADModel();
                owner.fourthModel = (ADModel) msg.getData().get("model4");
                owner.title3.setText(owner.fourthModel.getSubtitle());
                owner.author3.setText(owner.fourthModel.getText1());
                
                if(owner.fourthModel.getType() == 1) {
                    if(owner.fourthModel.getY2() == 0) {
                        owner.status3.setText("/连载");
                    } else {
                        owner.status3.setText("完本");
                    }
                } else {
                    owner.status3.setText("");
                }
                
                owner.brief3.setText(owner.fourthModel.getTag());
                owner.section3.setOnClickListener(new DetailFourClickListener(this));
                // read_more and name come from the response's top-level id and name. getInt
                // returns 0 when the key is absent.
                int position = msg.getData().getInt("read_more");
                String name = msg.getData().getString("name");
                owner.headerTitle.setText(name);
                owner.headerMore.setOnClickListener(new ReadMoreClickListener(this, position, name));
                break;
            }
            case 1: {
                // Removing all children takes the card off the screen after a failed load. The
                // count check skips the call when the parent is already empty.
                if(owner.parent.getChildCount() > 0) {
                    owner.parent.removeAllViews();
                }
                break;
            }
        }
    }
}
