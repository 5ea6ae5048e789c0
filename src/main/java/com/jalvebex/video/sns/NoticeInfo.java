package com.jalvebex.video.sns;

public class NoticeInfo
{
    public String text;
    public String link;
    public String date;
    /** what the notice handler reads from a notice list */
    public String title = "";
    public String description = "";
    public String updateTime = "";

    
   
    /**
     * All three fields start as empty strings rather than null.
     */
    public NoticeInfo()
    {
        text = new String();
        link = new String();
        date = new String();
    }
}
