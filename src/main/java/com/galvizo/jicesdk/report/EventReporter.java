/*
 * Queues analytics work onto a dedicated background thread. The constructor stores the app key,
 * settles the content id between stored settings and the argument, then starts a maximum-priority
 * HandlerThread and binds a ReportHandler to its looper. Each public method only posts a message
 * with a code and, for reports, the payload in obj. Messages are handled one by one in the order
 * sent.
 */
package com.galvizo.jicesdk.report;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.galvizo.jicesdk.callback.ReportCallback;
import com.galvizo.jicesdk.config.SdkConfig;

import org.json.JSONObject;

public class EventReporter
{
  private boolean started = false;
  private ReportHandler handler;
  private Context context = null;
  SettingsStore settings = null;
  CacheStore cache = null;
  Uploader uploader = null;
  ReportCallback callback;
  String appKey;

  private void onConfigured(String config)
  {
  }

  public EventReporter(Context context, String key, String content_id, boolean debugMode, ReportCallback callback) {
    this.callback = callback;
    this.context = context;
    this.appKey = key;
    // Both stores come from per-context singletons, so every reporter built on the same context
    // shares them.
    this.settings = SettingsStore.getInstance(this.context);
    this.cache = CacheStore.getInstance(this.context);

    this.settings.setAppKey(key);

    // a stored content id takes precedence over the one passed in
    String savedContentId = this.settings.getContentId();
    if (TextUtils.isEmpty(savedContentId)) {
      if (!TextUtils.isEmpty(content_id)) {
        this.settings.setContentId(content_id);
        // When neither a stored nor a given id exists, nothing is saved and SdkConfig is left
        // unchanged.
        SdkConfig.setContentId(content_id);
      }
    } else {
      SdkConfig.setContentId(savedContentId);
    }
    HandlerThread handlerThread = new HandlerThread(EventReporter.class.getCanonicalName());
    handlerThread.setPriority(Thread.MAX_PRIORITY);

    handlerThread.start();
    // The handler has to be created after handlerThread.start(), because getLooper() needs the
    // running thread.
    this.handler = new ReportHandler(this, context, debugMode, handlerThread.getLooper());
  }

  public void flush()
  {
    // prepareFlush runs on the caller's thread before the flush message is queued, while the flush
    // itself runs later on the handler thread.
    this.handler.prepareFlush();
    Message message = this.handler.obtainMessage(256);
    this.handler.sendMessage(message);
  }

  public void reportBundle(Bundle bundle) {
    Message message = this.handler.obtainMessage(257);
    // The bundle is handed over as the message object, and ReportHandler decides what code 257
    // does with it.
    message.obj = bundle;
    this.handler.sendMessage(message);
  }

  public void reportJson(JSONObject json)
  {
    Message message = this.handler.obtainMessage(258);
    message.obj = json;
    this.handler.sendMessage(message);
  }
}
