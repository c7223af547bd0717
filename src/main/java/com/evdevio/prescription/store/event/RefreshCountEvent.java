package com.evdevio.prescription.store.event;

/**
 * @ClassName RefreshCountEvent
 * @Description 刷新count事件，在刷新或加载列表时发出
 */
public class RefreshCountEvent {
}
