// Stand-in for Toast GameAnalytics' campaign error.
package com.toast.android.analytics.exception;

public class CampaignException extends Exception {
    public CampaignException(String message) { super(message); }
}
