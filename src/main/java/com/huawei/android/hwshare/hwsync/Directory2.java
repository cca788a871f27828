package com.huawei.android.hwshare.hwsync;

/**
 * state starts at 1; no other state values are defined here.
 */
public class Directory2
{
    private int state;

    private String path;

    private String name;

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the field as is, including null.
     */
    public String getName()
    {
        if (this.name == null)
        {
            return null;
        }
        return this.name;
    }

    public Directory2(String name, String path)
    {
        this.name = name;
        this.path = path;
        state = 1;
    }

    public void setState(int state)
    {
        this.state =  state;
    }

    public String getPath()
    {
        if (this.path == null)
        {
            return null;
        }
        return this.path;
    }

    public int getState()
    {
        return this.state;
    }

}
