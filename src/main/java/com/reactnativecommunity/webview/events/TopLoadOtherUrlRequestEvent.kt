/*
 * Builds a React Native event reporting a request to load another URL, tagging its payload as
 * navigationType "other" and sending it under the view's tag; these events are never merged with
 * one another.
 */
package com.reactnativecommunity.webview.events

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class TopLoadOtherUrlRequestEvent(viewId: Int, private val mData: WritableMap)
  : Event<TopLoadOtherUrlRequestEvent>(viewId) {
  override fun getEventName(): String {
    return EVENT_NAME
  }

  override fun canCoalesce(): Boolean {
    return false
  }

  override fun getCoalescingKey(): Short {
    return 0
  }

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(this.viewTag, EVENT_NAME, mData)
  }

  companion object {
    const val EVENT_NAME = "topLoadOtherUrlRequest"
  }
  /**
   * Runs at construction, so the caller's map is changed before dispatch.
   */
  init {
    mData.putString("navigationType", "other")
  }
}
