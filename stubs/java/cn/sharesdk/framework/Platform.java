/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework, not served): a share target named by
 * its NAME, and the parameters a share hands to it.
 */
package cn.sharesdk.framework;

public class Platform {

    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public static class ShareParams {
        private String title, titleUrl, text, imagePath, url, site, siteUrl, comment;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getTitleUrl() { return titleUrl; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getImagePath() { return imagePath; }
        public void setImagePath(String imagePath) { this.imagePath = imagePath; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getSite() { return site; }
        public void setSite(String site) { this.site = site; }
        public String getSiteUrl() { return siteUrl; }
        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
        public String getComment() { return comment; }
        public void setComment(String comment) { this.comment = comment; }
    }
}
