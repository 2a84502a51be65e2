package com.fenletix.supremesdk.model;

/**
 * Text of a privacy sentence: a leading text, the agreement links, an optional extra link and a
 * trailing text, plus the event name sent when a link is opened.
 */
public class PrivacyContentModel {

    private String mFromPage;
    private String mPreContent = "";
    private String mAppendContent;
    private String mAppendUrl;
    private String mBehindContent;
    private boolean mPreContentClickable = false;

    public String getFromPage() {
        return mFromPage;
    }

    public void setFromPage(String fromPage) {
        mFromPage = fromPage;
    }

    public String getPreContent() {
        return mPreContent;
    }

    public void setPreContent(String preContent) {
        mPreContent = preContent;
    }

    public String getAppendContent() {
        return mAppendContent;
    }

    public void setAppendContent(String appendContent) {
        mAppendContent = appendContent;
    }

    public String getAppendUrl() {
        return mAppendUrl;
    }

    public void setAppendUrl(String appendUrl) {
        mAppendUrl = appendUrl;
    }

    public String getBehindContent() {
        return mBehindContent;
    }

    public void setBehindContent(String behindContent) {
        mBehindContent = behindContent;
    }

    public boolean isPreContentClickable() {
        return mPreContentClickable;
    }

    public void setPreContentClickable(boolean preContentClickable) {
        mPreContentClickable = preContentClickable;
    }
}
