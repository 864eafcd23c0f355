/*
 * Groups stateless static helpers. Each one builds a single Android platform object or makes a
 * single platform call, then returns the result directly. No call order is needed, and callers
 * supply every argument, including the receiver for instance calls.
 */
package com.adcolony.sdk;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.adservices.topics.GetTopicsRequest;
import android.app.Notification;
import android.app.job.JobInfo;
import android.net.Uri;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.window.OnBackInvokedDispatcher;

import androidx.work.impl.foreground.SystemForegroundService;

import com.applovin.adview.AppLovinFullscreenActivity;

import java.util.List;

public final class q$$ExternalSyntheticApiModelOutline0 {
    public static GetTopicsRequest.Builder m() {
        return new GetTopicsRequest.Builder();
    }

    public static WebTriggerRegistrationRequest.Builder m(List list, Uri uri) {
        return new WebTriggerRegistrationRequest.Builder(list, uri);
    }

    /**
     * Returns the dispatcher that the given fullscreen activity exposes for registering
     * back-navigation callbacks.
     */
    public static OnBackInvokedDispatcher m(AppLovinFullscreenActivity appLovinFullscreenActivity) {
        return appLovinFullscreenActivity.getOnBackInvokedDispatcher();
    }

    /**
     * The int is passed on unchanged as the content-trigger flags for the observed URI.
     */
    public static JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    /**
     * The last int is passed through as the foreground service type, alongside the notification id
     * and the notification shown while the service runs.
     */
    public static void m(SystemForegroundService systemForegroundService, int i, Notification notification, int i2) {
        systemForegroundService.startForeground(i, notification, i2);
    }

    public static WebMessage m(String str) {
        return new WebMessage(str);
    }

    /**
     * Like the one-argument overload, but also attaches the given ports so they are sent with the
     * message.
     */
    public static WebMessage m(String str, WebMessagePort[] webMessagePortArr) {
        return new WebMessage(str, webMessagePortArr);
    }

    public static void m_4() {
    }

    public static void m$1() {
    }

    public static void m$2() {
    }
}
