/*
 * Bean holding two independent share payloads, one per target, so each can carry different
 * content; a target that is never set stays null.
 */
package drl.arch.hybrid.share;

/**
 * 分享内容：朋友圈与微信好友各一份
 */
public class ShareData {
    /** 分享到朋友圈 */
    private ShareMediaItem share_moments;
    /** 分享给微信好友 */
    private ShareMediaItem share_person;

    public ShareMediaItem getShare_moments() {
        return share_moments;
    }

    public void setShare_moments(ShareMediaItem share_moments) {
        this.share_moments = share_moments;
    }

    public ShareMediaItem getShare_person() {
        return share_person;
    }

    public void setShare_person(ShareMediaItem share_person) {
        this.share_person = share_person;
    }
}
