/*
 * Integer codes that JsbHelper.doEvent and DCInit put in Message.what, so the handler passed to
 * JsbHelper.init can tell which request arrived; the values run 0 to 11 and must stay distinct.
 */
package com.cynevex.helper;

public class EventMessage {
    public static final int EventId_Login =
        0;
    public static final int EventId_Logout =
            1;
    public static final int EventId_Pay =
            2;
    public static final int EventId_Copy =
            3;
    public static final int EventId_OpenURL =
            4;
    public static final int EventId_Exit =
            5;
    public static final int EventId_AnalyticsInit =
            6;
    public static final int EventId_UploadInfo =
            7;
    public static final int EventId_BBS =
            8;
    public static final int EventId_ShowAd =
            9;
    public static final int EventId_Support =
            10;
    public static final int EventId_Init =
            11;
}
