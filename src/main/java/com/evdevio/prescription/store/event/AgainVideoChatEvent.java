/*
 * Event holding which doctor choice a repeated video consultation uses; type has no getter here.
 */
package com.evdevio.prescription.store.event;

/**
 * @ClassName AgainVideoChatEvent
 * @Description 重新发起视频问诊事件，type："assign" 指定医生，"simple" 任意医生
 */
public class AgainVideoChatEvent {
    private String type;

    public AgainVideoChatEvent(String type) {
        this.type = type;
    }
}
