/*
 * Parcelable holder for one ad entry. It has string fields for title, subtitle, image and link
 * URLs, category, source, tag, text1 to text12 and three labels, and int fields for id, type,
 * level, flag, count, rank, width and x1/y1/x2/y2, plus an optional Bitmap. Instances travel
 * inside Bundles; AdHandler reads them back as "model1".."model6". The Parcel constructor and
 * writeToParcel handle the same fields in the same sequence, and a new field must be added at the
 * same position in both.
 */
package com.ixlara.reader.ads.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告模型
 */
public class ADModel implements Parcelable
{
    /**
     * Android finds this static field by name when it recreates an ADModel from a Parcel;
     * unparcelling fails if it is renamed or removed.
     */
    public static final Parcelable.Creator<ADModel> CREATOR = new ADModelCreator();

    /**
     * 标题
     */
    private String title;
    /**
     * 副标题
     */
    private String subtitle;
    /**
     * 图片链接
     */
    private String imageUrl;
    /**
     * May be null. writeParcelable records a null marker in that case, and readParcelable then
     * gives back null.
     */
    private Bitmap bitmap;
    /**
     * 跳转链接
     */
    private String linkUrl;
    /**
     * 广告id
     */
    private int id;
    /**
     * 广告类型
     */
    private int type;
    /**
     * 分类
     */
    private String category;
    /**
     * 来源
     */
    private String source;
    /**
     * 标签
     */
    private String tag;
    /**
     * 文本信息
     */
    private String text1;
    /**
     * Free-form text fields with no checks. Of all the text fields, AdHandler shows only text1, as
     * the author line.
     */
    private String text2;
    private String text3;
    private String text4;
    private String text5;
    private String text6;
    private String text7;
    private String text8;
    private String text9;
    private String text10;
    private String text11;
    private String text12;
    /**
     * Plain ints that default to 0 when never set, including after the no-argument constructor.
     */
    private int level;
    private int flag;
    private int count;
    private int rank;
    private int width;

    public void setId(int id)
    {
        this.id = id;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl)
    {
        this.linkUrl = linkUrl;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public void setText1(String text1)
    {
        this.text1 = text1;
    }

    public void setText2(String text2)
    {
        this.text2 = text2;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setFlag(int flag)
    {
        this.flag = flag;
    }

    public int getId()
    {
        return id;
    }

    public int getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getLinkUrl()
    {
        return linkUrl;
    }

    public String getCategory()
    {
        return category;
    }

    public String getSource()
    {
        return source;
    }

    public String getTag()
    {
        return tag;
    }

    public String getText1()
    {
        return text1;
    }

    public String getText2()
    {
        return text2;
    }

    public int getLevel()
    {
        return level;
    }

    public int getFlag()
    {
        return flag;
    }

    public void setText3(String text3)
    {
        this.text3 = text3;
    }

    public void setText4(String text4)
    {
        this.text4 = text4;
    }

    public void setText5(String text5)
    {
        this.text5 = text5;
    }

    public String getText3()
    {
        return text3;
    }

    public String getText4()
    {
        return text4;
    }

    public String getText5()
    {
        return text5;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }

    public void setRank(int rank)
    {
        this.rank = rank;
    }

    public int getRank()
    {
        return rank;
    }

    public void setText6(String text6)
    {
        this.text6 = text6;
    }

    public String getText6()
    {
        return text6;
    }

    public void setText7(String text7)
    {
        this.text7 = text7;
    }

    public String getText7()
    {
        return text7;
    }

    public void setText8(String text8)
    {
        this.text8 = text8;
    }

    public String getText8()
    {
        return text8;
    }

    public void setText9(String text9)
    {
        this.text9 = text9;
    }

    public String getText9()
    {
        return text9;
    }

    public void setText10(String text10)
    {
        this.text10 = text10;
    }

    public String getText10()
    {
        return text10;
    }

    public void setText11(String text11)
    {
        this.text11 = text11;
    }

    public String getText11()
    {
        return text11;
    }

    public void setText12(String text12)
    {
        this.text12 = text12;
    }

    public String getText12()
    {
        return text12;
    }

    /**
     * Two int pairs kept and parcelled as plain values with no range checks; they default to 0.
     */
    private int x1;
    private int y1;
    private int x2;
    private int y2;

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getX1()
    {
        return x1;
    }

    public int getY1()
    {
        return y1;
    }

    public int getX2()
    {
        return x2;
    }

    public int getY2()
    {
        return y2;
    }

    public void setX1(int x1)
    {
        this.x1 = x1;
    }

    public void setY1(int y1)
    {
        this.y1 = y1;
    }

    public void setX2(int x2)
    {
        this.x2 = x2;
    }

    public void setY2(int y2)
    {
        this.y2 = y2;
    }

    /**
     * Three extra strings parcelled after width and before the coordinate ints.
     */
    private String label;
    private String label2;
    private String label3;

    public String getLabel()
    {
        return label;
    }

    public String getLabel2()
    {
        return label2;
    }

    public String getLabel3()
    {
        return label3;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setLabel2(String label2)
    {
        this.label2 = label2;
    }

    public void setLabel3(String label3)
    {
        this.label3 = label3;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with ints and strings
     * interleaved (id, title, subtitle, type, ...). Any change in order or read type shifts every
     * later read, which gives wrong values or an exception.
     */
    protected ADModel(Parcel in)
    {
        id = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        type = in.readInt();
        imageUrl = in.readString();
        linkUrl = in.readString();
        category = in.readString();
        source = in.readString();
        tag = in.readString();
        text1 = in.readString();
        text2 = in.readString();
        level = in.readInt();
        text3 = in.readString();
        text4 = in.readString();
        text5 = in.readString();
        flag = in.readInt();
        text6 = in.readString();
        count = in.readInt();
        text7 = in.readString();
        text8 = in.readString();
        text9 = in.readString();
        text10 = in.readString();
        text11 = in.readString();
        text12 = in.readString();
        rank = in.readInt();
        width = in.readInt();
        label = in.readString();
        label2 = in.readString();
        label3 = in.readString();
        x1 = in.readInt();
        y1 = in.readInt();
        x2 = in.readInt();
        y2 = in.readInt();
        // Bitmap's class loader is passed so readParcelable can resolve the Bitmap creator stored
        // in the Parcel.
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Leaves every string and the bitmap null and every int 0; AdHandler and
     * ReadMoreClickListener2 create models this way.
     */
    public ADModel()
    {

    }

    @Override
    public int describeContents()
    {
        // Returns 0, declaring no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is a contract with the Parcel constructor above; keep both in step field
        // by field.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(type);
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
        dest.writeString(category);
        dest.writeString(source);
        dest.writeString(tag);
        dest.writeString(text1);
        dest.writeString(text2);
        dest.writeInt(level);
        dest.writeString(text3);
        dest.writeString(text4);
        dest.writeString(text5);
        dest.writeInt(flag);
        dest.writeString(text6);
        dest.writeInt(count);
        dest.writeString(text7);
        dest.writeString(text8);
        dest.writeString(text9);
        dest.writeString(text10);
        dest.writeString(text11);
        dest.writeString(text12);
        dest.writeInt(rank);
        dest.writeInt(width);
        dest.writeString(label);
        dest.writeString(label2);
        dest.writeString(label3);
        dest.writeInt(x1);
        dest.writeInt(y1);
        dest.writeInt(x2);
        dest.writeInt(y2);
        // Written last with the caller's flags forwarded, so the Bitmap follows the same flags as
        // the rest of the Parcel.
        dest.writeParcelable(bitmap, flags);
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }
}
