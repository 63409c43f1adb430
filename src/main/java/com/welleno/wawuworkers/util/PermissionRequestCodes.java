package com.welleno.wawuworkers.util;

public class PermissionRequestCodes {
    /**
     * Codes are consecutive from 150 in declaration order: 150 camera, 151 read storage, 152
     * camera activity, 153 audio, 154 publish text, 155 call phone.
     */
    public static int requestCodeCamera = 150;
    public static int requestCodeReadStorage = requestCodeCamera + 1;
    public static int requestCodeCameraActivity = requestCodeReadStorage + 1;
    public static int requestCodeRecordAudio = requestCodeCameraActivity + 1;
    public static int requestCodePublishText = requestCodeRecordAudio + 1;
    public static int requestCodeCallPhone = requestCodePublishText + 1;
    
}
