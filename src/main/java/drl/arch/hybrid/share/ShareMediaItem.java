/*
 * Bean describing one share payload; its type chooses link or image sharing and so decides which
 * address fields are used.
 */
package drl.arch.hybrid.share;

/**
 * 一条分享内容
 */
public class ShareMediaItem {
    /** 网页链接 */
    public static final int TYPE_LINK = 0;
    /** 图片 */
    public static final int TYPE_IMAGE = 1;

    private String title;
    private String desc;
    /**
     * Defaults to link, so JSON without a type is shared as a web page; values other than the two
     * constants are not checked here.
     */
    private int type = TYPE_LINK;
    /** 图片地址（图片分享的原图，链接分享的缩略图） */
    private String img;
    /** 缩略图地址 */
    private String thumbImage;
    /** 链接地址 */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
