package com.nortaZo.tasker.controller.activity;

// interface to force activity implementation
public interface INoConnectionActivity {
    /**
     * Each implementing activity defines its own reaction when this is called.
     */
    public void onNoConnection();
}
