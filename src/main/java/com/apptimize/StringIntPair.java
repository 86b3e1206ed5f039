package com.apptimize;

public class StringIntPair
{

    public StringIntPair(String title, int width, String subtitle, int height)
    {
        this.title = title;
        this.width = width;
        this.subtitle = subtitle;
        this.height = height;
    }

    public String title;

    public int width;

    public String subtitle;

    public int height;
}
