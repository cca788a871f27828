package com.huawei.android.hwshare.hwsync;

/**
 * The computer user name and password. state starts at 1; no other state values are defined here.
 */
public class UserCredentials
{
    private int state;

    private String password;

    private String name;

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public UserCredentials(String name, String password)
    {
        this.name = name;
        this.password = password;
        state = 1;
    }

    public void setState(int state)
    {
        this.state =  state;
    }

    public String getPassword()
    {
        return this.password;
    }

    public int getState()
    {
        return this.state;
    }

}
